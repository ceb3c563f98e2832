/*
 * Shows the posts of one community category, fetched page by page from the server, with a short
 * list of top entries above them. initialize reads type_id from the hosting activity's intent and
 * wires the two adapters and the pull-to-refresh and load-more listeners. onHttpRequest, onRefresh
 * and onLoadMore each call post.selectTypePost with the current page p and the device location,
 * and every answer arrives in onHttpSucceed. That method replaces top_list, replaces or extends
 * post_list depending on p, and notifies the adapters, which read those shared fields directly.
 * Each post row builds an ImageAdapter for its picture grid, or shows a video cover when the post
 * has a video.
 */
package com.ixvonor.nightcolorhouse.community.menu;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.annotation.ViewInject;
import com.android.annotation.ViewUtils;
import com.android.app.BaseFragment;
import com.android.app.LoadingMode;
import com.android.net.JsonUtils;
import com.android.utils.ListUtils;
import com.android.widget.MeasureGridView;
import com.android.widget.listview.LinearListView;
import com.android.widget.refresh.PtrLayout;
import com.android.widget.refresh.PtrScrollView;
import com.squareup.okhttp.Response;
import com.ixvonor.nightcolorhouse.R;
import com.ixvonor.nightcolorhouse.bean.Location;
import com.ixvonor.nightcolorhouse.community.PostDetailAty;
import com.ixvonor.nightcolorhouse.community.PostPersonAty;
import com.ixvonor.nightcolorhouse.community.ShowPigImageAty;
import com.ixvonor.nightcolorhouse.http.Post;
import com.ixvonor.nightcolorhouse.utils.DateUtils;
import com.ixvonor.nightcolorhouse.utils.ImageLoader;
import com.ixvonor.nightcolorhouse.video.VideoPayAty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MenuAllFgt extends BaseFragment{
    //id view--------------------------------------------------------
    @ViewInject(R.id.tv_empty)
    private TextView tv_empty;
    @ViewInject(R.id.linlay_title)
    private LinearLayout linlay_title;
    @ViewInject(R.id.ptr_sv)
    private PtrScrollView ptr_sv;
    @ViewInject(R.id.llv_top)
    private LinearListView llv_top;
    @ViewInject(R.id.llv_post)
    private LinearListView llv_post;
    /**
     * Category id read from the "type_id" intent extra in initialize and sent unchanged with every
     * page request.
     */
    private String type_id;
    //private variable-----------------------------------------------
    private CommunityAdapter communityAdapter;
    private TopAdapter topAdapter;
    /**
     * Current page number, starting at 1. Refresh resets it to 1, load more adds 1, and
     * onHttpSucceed checks p == 1 to choose between replacing and appending post_list.
     */
    private int p = 1;
    //private instance-----------------------------------------------
    private Post post;
    /**
     * top_list stays null and post_list empty until the first successful response. The adapters
     * count them through ListUtils.getSize rather than calling size() directly.
     */
    private List<Map<String, String>> top_list;
    private List<Map<String, String>> post_list = new ArrayList<>();
    //override methods-----------------------------------------------
    @Override
    protected int setContentLayoutById() {
        return R.layout.fgt_community_menu_classify_all;
    }

    @Override
    protected void initialize() {
        super.initialize();
        hideTitleBar();
        // The extra comes from the hosting activity's intent, not from fragment arguments, so
        // whatever opens that activity must supply it.
        type_id = getActivity().getIntent().getStringExtra("type_id");
        Log.i("RRL", "type_id:" + type_id);
        post = new Post();
        topAdapter = new TopAdapter();
        communityAdapter = new CommunityAdapter();
        llv_top.setAdapter(topAdapter);
        llv_post.setAdapter(communityAdapter);
        // tv_empty is shown while communityAdapter reports zero rows, which holds before the first
        // successful response.
        llv_post.setEmptyView(tv_empty);
        llv_post.setOnItemClickListener(new LinearListView.OnItemClickListener() {
            @Override
            public void onItemClick(LinearListView parent, View view, int position, long id) {
                // The position indexes post_list directly, the same list that CommunityAdapter
                // draws from, so the clicked row and the opened post match.
                Map<String, String> map = post_list.get(position);

                Bundle bundle = new Bundle();
                bundle.putString("post_id", map.get("id"));
                bundle.putString("m_id", map.get("m_id"));
                startActivity(PostDetailAty.class, bundle);
            }
        });

        ptr_sv.setOnRefreshListener(new PtrLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PtrLayout frame) {
                // Resetting p before the request makes onHttpSucceed replace post_list rather than
                // append to it.
                p = 1;
                Location location = Location.getInstance();
                post.selectTypePost(getUserInfo().get("m_id"), type_id, "" + p,
                        "" + location.getLatitude(), "" + location.getLongitude(), "1", MenuAllFgt.this);
            }
        });
        ptr_sv.setOnLoadMoreListener(new PtrLayout.OnLoadMoreListener() {
            @Override
            public void onLoadMore(PtrLayout frame) {
                // p is raised before the request, so the answer takes the append branch. For
                // example, after page 1 has loaded, the next load asks for "2".
                p += 1;
                Location location = Location.getInstance();
                post.selectTypePost(getUserInfo().get("m_id"), type_id, "" + p,
                        "" + location.getLatitude(), "" + location.getLongitude(), "1", MenuAllFgt.this);

            }
        });
    }

    @Override
    protected void onHttpRequest() {
        super.onHttpRequest();
        // The content loading mode is shown only for this first request; refresh and load more
        // rely on the scroll view's own indicator.
        showLoadingDialog(LoadingMode.CONTENT);
        Location location = Location.getInstance();
        post.selectTypePost(getUserInfo().get("m_id"), type_id, "" + p,
                "" + location.getLatitude(), "" + location.getLongitude(), "1", this);
    }

    @Override
    public void onHttpSucceed(Response response, String result) {
        super.onHttpSucceed(response, result);
        Map<String, String> data_map  = JsonUtils.parseJSONObjectToMap(result);
        String code = data_map.get("code");
        String message = data_map.get("message");
        // Only code "200" changes the lists; any other code shows the server's message as a toast
        // and leaves both lists as they were.
        if(code.equals("200")){
            Map<String, String> map = JsonUtils.parseJSONObjectToMap(data_map.get("data"));
            // top_list is replaced on every successful response, including appended later pages,
            // so it always holds the latest page's top entries.
            top_list = JsonUtils.parseJSONArrayToMapList(map.get("top_list"));
            topAdapter.notifyDataSetChanged();
            if(p == 1){
                // A first page, or a refresh, swaps in a new list. Later pages are appended to
                // post_list, which starts empty.
                post_list = JsonUtils.parseJSONArrayToMapList(map.get("post_list"));
            }else{
                post_list.addAll(JsonUtils.parseJSONArrayToMapList(map.get("post_list")));
            }
            communityAdapter.notifyDataSetChanged();
        }else{
            showToast(message);
        }
        // Called after both branches, so the refresh or load-more indicator ends whether or not
        // the code was "200".
        ptr_sv.onCompletedSucceed();
    }
    //inner class----------------------------------------------------
    private class CommunityAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return ListUtils.getSize(post_list);
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // The layout is inflated and injected only for a new view. A recycled view keeps its
            // holder, so every field set below must be set on every call.
            if (convertView == null){
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(
                        R.layout.item_community_normal_state, parent, false);
                ViewUtils.inject(holder, convertView);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }
            final Map<String, String> map = post_list.get(position);
            ImageLoader.show(getContext(), map.get("head_pic"),  holder.iv_head, R.drawable.ic_default);
            holder.tv_sex_age.setText(map.get("age"));
            holder.tv_nickname.setText(map.get("nickname"));
            String sex = map.get("sex");
            // Sex "1" and "2" pick their own badge backgrounds; any other value falls through to
            // the unknown-sex background.
            if (sex.equals("1")){
                // 男
                holder.tv_sex_age.setBackgroundResource(R.drawable.ic_shequ_nan_no_padding);
            }else if(sex.equals("2")){
                // 女
                holder.tv_sex_age.setBackgroundResource(R.drawable.ic_shequ_nv_no_padding);
            }else{
                holder.tv_sex_age.setBackgroundResource(R.drawable.ic_sex_unknow);
            }
            holder.tv_level.setText(map.get("degree"));
            holder.tv_sign.setText(map.get("title"));
            holder.tv_content.setText(map.get("content"));

            String s = map.get("pic_num");
            final String video  = map.get("video");

            // A non-empty video field selects the video layout: the picture grid is hidden and a
            // single cover image is shown instead.
            if(video.length() != 0){
                // 视频
                holder.mgv_pic.setVisibility(View.GONE);
                holder.framlay_video.setVisibility(View.VISIBLE);
                // The pic field is stripped of brackets and double quotes and then used whole as
                // one cover URL; for example, ["a.jpg"] becomes a.jpg.
                String pics = map.get("pic");
                if (pics.contains("[")){
                    pics = pics.replace("[", "");
                }
                if (pics.contains("]")){
                    pics = pics.replace("]", "");
                }
                pics = pics.replace("\"", "");
                if (pics.contains("\"")){
                    pics = pics.replace("\"", "");
                }

                ImageLoader.show(getContext(), pics , holder.iv_video, R.drawable.ic_default);

                // Tapping the pay icon opens VideoPayAty with the post's video path under "path".
                holder.iv_pay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String video = map.get("video");

                        Bundle bundle = new Bundle();
                        bundle.putString("path", video);
                        startActivity(VideoPayAty.class, bundle);
                    }
                });
            }else{
                // 图片
                holder.mgv_pic.setVisibility(View.VISIBLE);
                holder.framlay_video.setVisibility(View.GONE);
                // 显示图片列表
                String pics = map.get("pic");
                if(pics.contains("[")){
                    pics = pics.replace("[", "");
                }

                if (pics.contains("]")){
                    pics = pics.replace("]", "");
                }
                // An empty pic string after stripping hides the grid, so a recycled row shows no
                // earlier post's pictures.
                if (pics.length() != 0){
                    holder.mgv_pic.setAdapter(new ImageAdapter(pics.split(",")));
                }else{
                    holder.mgv_pic.setVisibility(View.GONE);
                }
            }
            // Combines the city text with the relative creation time from
            // DateUtils.showTimeBefore; the badge check below reads this same text.
            holder.tv_address_time.setText(map.get("city_name") + "-" + map.get("city_name") +
                    "  " + DateUtils.showTimeBefore(map.get("create_time")));
            holder.tv_browse.setText(map.get("view"));
            holder.tv_comment_count.setText(map.get("comment_num"));
            holder.tv_money.setText(map.get("send_num"));

            // A recommended post ("1") gets the recommended badge. Otherwise the new-post badge
            // shows when the time text contains 分钟, and the icon is made INVISIBLE, not GONE, so
            // it keeps its space.
            if (map.get("is_recommend").equals("1")){
                // finedness
                holder.iv_post_type.setVisibility(View.VISIBLE);
                holder.iv_post_type.setImageResource(R.drawable.ic_shehui_jinghua);

            }else{
                if (holder.tv_address_time.getText().toString().contains("分钟")){
                    holder.iv_post_type.setVisibility(View.VISIBLE);
                    holder.iv_post_type.setImageResource(R.drawable.ic_tiezi_xin);

                }else{
                    holder.iv_post_type.setVisibility(View.INVISIBLE);
                }
            }

            // Tapping the avatar opens PostPersonAty for the poster, passing the post's m_id as
            // "to_mid".
            holder.iv_head.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v){
                    Bundle bundle = new Bundle();
                    bundle.putString("to_mid", map.get("m_id"));
                    startActivity(PostPersonAty.class, bundle);
                }
            });
            return convertView;
        }

        private class ViewHolder{

            @ViewInject(R.id.iv_head)
            private ImageView iv_head;
            @ViewInject(R.id.tv_sex_age)
            private TextView tv_sex_age;
            @ViewInject(R.id.tv_nickname)
            private TextView tv_nickname;
            @ViewInject(R.id.tv_level)
            private TextView tv_level;
            @ViewInject(R.id.tv_sign)
            private TextView tv_sign;
            @ViewInject(R.id.tv_content)
            private TextView tv_content;
            @ViewInject(R.id.framlay_video)
            private FrameLayout framlay_video;
            @ViewInject(R.id.iv_video)
            private ImageView iv_video;
            @ViewInject(R.id.iv_pay)
            private ImageView iv_pay;
            @ViewInject(R.id.iv_post_type)          // 是否精华
            private ImageView iv_post_type;
            @ViewInject(R.id.tv_address_time)       // "昆明-云南 8分钟前"
            private TextView tv_address_time;
            @ViewInject(R.id.tv_browse)             // 浏览数
            private TextView tv_browse;
            @ViewInject(R.id.tv_comment_count)      // 评论数
            private TextView tv_comment_count;
            @ViewInject(R.id.tv_money)              // 精品价格
            private TextView tv_money;
            @ViewInject(R.id.mgv_pic)               // 自己定义布局
            private MeasureGridView mgv_pic;
        }
    }
    /**
     * Backs the picture grid of one post. When there are at least three pictures, it shows only a
     * multiple of three of them and remembers the full count for a "共N张" label.
     */
    private class ImageAdapter extends BaseAdapter{
        /**
         * Stays 0 unless pictures were left out, in which case it holds the full picture count.
         */
        private int total = 0;                                  // 所有图片个数
        private List<Map<String, String>> list = new ArrayList<>();

        public ImageAdapter(String [] pics){
            if (pics == null){
                total = 0;
            }else{
                int len = pics.length;
                // Traced examples: 7 pictures give t=2 and r=6, so total=7 and 6 are shown. 6 give
                // r=6 and total stays 0. 4 give r=3 and total=4. 2 give t=0, so r=2 and both are
                // shown.
                int t = len / 3;
                int r = (t * 3);
                if (t > 0){
                    if(len > r){
                        total = len;
                    }
                }else{
                    r = len;
                }
                Log.i("RRL", "ImageAdapter pics:" + pics + ",show:" + r);
                // Only the first r entries are kept, each with its double quotes removed, so list
                // size equals r.
                for(int i = 0; i < len; ++i){
                    if(i < r){
                        Map<String, String> map = new HashMap<>();
                        String img = pics[i];
                        if (img.contains("\"")){
                            img = img.replace("\"", "");
                        }
                        map.put("pic", img);
                        list.add(map);
                    }
                }
            }
        }

        @Override
        public int getCount() {
            return ListUtils.getSize(list);
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null){
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(
                        R.layout.item_community_pic, parent, false);
                ViewUtils.inject(holder, convertView);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }
            Map<String, String> map = list.get(position);
            ImageLoader.show(getContext(), map.get("pic") ,  holder.iv_pic, R.drawable.ic_default);
            // The count label appears only on the last visible cell and only when some pictures
            // were left out; on every other cell it is hidden, because recycled cells keep their
            // old visibility.
            if (total == 0){
                holder.tv_total.setVisibility(View.GONE);
            }else{
                if (total != 0){
                    if(position == getCount() - 1){
                        holder.tv_total.setVisibility(View.VISIBLE);
                        holder.tv_total.setText("共" + total + "张");
                    }else{
                        holder.tv_total.setVisibility(View.GONE);
                    }
                }
            }
            // Opens ShowPigImageAty with the tapped position and the kept list as JSON, so the
            // viewer receives only the r pictures shown in the grid.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("position", position);
                    bundle.putString("pics", JsonUtils.parseMapListToJson(list));
                    startActivity(ShowPigImageAty.class, bundle);
                }
            });
            return convertView;
        }
        private class ViewHolder{

            @ViewInject(R.id.iv_pic)
            private ImageView iv_pic;
            @ViewInject(R.id.tv_total)             // 图片总数
            private TextView  tv_total;
        }
    }

    /**
     * Lists top_list titles as rows above the posts; getCount stays 0 until the first successful
     * response.
     */
    private class TopAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return ListUtils.getSize(top_list);
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null){
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(
                        R.layout.item_community_menu_classify_top, parent, false);
                ViewUtils.inject(holder, convertView);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }
            Map<String, String> map = top_list.get(position);
            holder.tv_top_content.setText(map.get("title"));
            // The divider is hidden on the last row only, so it appears only between rows.
            holder.view_divider.setVisibility(position == getCount() - 1 ? View.GONE : View.VISIBLE);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String id = top_list.get(position).get("id");
                }
            });
            return convertView;
        }

        private class ViewHolder{
            @ViewInject(R.id.tv_top)
            private TextView tv_top;
            @ViewInject(R.id.tv_top_content)
            private TextView tv_top_content;
            @ViewInject(R.id.linlay_top)
            private LinearLayout linlay_top;
            @ViewInject(R.id.view_divider)
            private View view_divider;
        }
    }
}
