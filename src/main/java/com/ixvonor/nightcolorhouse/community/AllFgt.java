/*
 * Shows the community home tab: a grid of categories, a row of nearby people and a paged list of
 * posts, all filled from one reply to post.Index. The initial load, pull-to-refresh and load-more
 * each call post.Index with the user's m_id, the page counter p and the current latitude and
 * longitude, and pass this fragment as the callback. onHttpSucceed parses the reply into the three
 * shared list fields. The four inner adapters read those fragment fields directly, so replacing a
 * list and calling notifyDataSetChanged is how new data reaches the views. Taps open category,
 * person, post, picture or video screens, and login and VIP checks guard the nearby-people page.
 */
package com.ixvonor.nightcolorhouse.community;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.annotation.OnClick;
import com.android.annotation.ViewInject;
import com.android.annotation.ViewUtils;
import com.android.app.BaseFragment;
import com.android.app.LoadingMode;
import com.android.net.JsonUtils;
import com.android.utils.DialogUtils;
import com.android.utils.ListUtils;
import com.android.widget.MeasureGridView;
import com.android.widget.listview.LinearListView;
import com.android.widget.refresh.PtrLayout;
import com.android.widget.refresh.PtrScrollView;
import com.bumptech.glide.Glide;
import com.squareup.okhttp.Response;
import com.squareup.picasso.Picasso;
import com.ixvonor.nightcolorhouse.R;
import com.ixvonor.nightcolorhouse.bean.Location;
import com.ixvonor.nightcolorhouse.community.menu.MenuClassifyAty;
import com.ixvonor.nightcolorhouse.http.Post;
import com.ixvonor.nightcolorhouse.main.LoginAty;
import com.ixvonor.nightcolorhouse.utils.DateUtils;
import com.ixvonor.nightcolorhouse.utils.ImageLoader;
import com.ixvonor.nightcolorhouse.video.VideoPayAty;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 社交-全部
 */
public class AllFgt extends BaseFragment {

    /**
     * Request helper whose Index call is made from the initial load, refresh and load-more paths;
     * every reply comes back through onHttpSucceed.
     */
    private Post post;
    /**
     * Location taken once in initialize and used only by onHttpRequest; the refresh and load-more
     * listeners call Location.getInstance() again.
     */
    private Location location;
    @ViewInject(R.id.mgv_menu)
    private MeasureGridView mgv_menu;
    @ViewInject(R.id.llv_near)
    private LinearListView llv_near;
    @ViewInject(R.id.llv_state)
    private LinearListView llv_state;
    @ViewInject(R.id.ptrsv)
    private PtrScrollView ptrsv;

    private GridMenuAdapter gridMenuAdapter;
    private NearAdapter nearAdapter;
    private CommunityAdapter communityAdapter;
    //分类列表
    private List<Map<String, String>> type_list;
    //附近的人列表
    private List<Map<String, String>> around_list;
    //帖子列表
    private List<Map<String, String>> post_list = new ArrayList<>();
    /**
     * Page counter. It starts at 1, is reset to 1 on refresh and is incremented on load-more.
     * onHttpSucceed replaces post_list when it is 1 and appends otherwise, so it must be changed
     * before the request is sent.
     */
    private int p = 1;

    @Override
    protected int setContentLayoutById() {
        return R.layout.fgt_all;
    }

    @Override
    protected void initialize() {
        super.initialize();
        hideTitleBar();
        post = new Post();
        location = Location.getInstance();

        gridMenuAdapter = new GridMenuAdapter();
        nearAdapter = new NearAdapter();
        communityAdapter = new CommunityAdapter();
        // Adapters are attached before any data exists; the lists they count are filled later by
        // onHttpSucceed.
        mgv_menu.setAdapter(gridMenuAdapter);
        llv_near.setAdapter(nearAdapter);
        llv_state.setAdapter(communityAdapter);

        //进入帖子详情页
        llv_state.setOnItemClickListener(new LinearListView.OnItemClickListener() {
            @Override
            public void onItemClick(LinearListView parent, View view, int position, long id) {
                // position indexes post_list directly, which matches because CommunityAdapter
                // builds the rows from the same list.
                Map<String, String> map = post_list.get(position);
                Bundle bundle = new Bundle();
                bundle.putString("post_id", map.get("id"));
                bundle.putString("m_id", map.get("m_id"));
                startActivity(PostDetailAty.class, bundle);

            }
        });
        //进入个人详情页
        llv_near.setOnItemClickListener(new LinearListView.OnItemClickListener() {
            @Override
            public void onItemClick(LinearListView parent, View view, int position, long id) {
                // Same indexing rule as the post list, here against around_list as drawn by
                // NearAdapter.
                Map<String, String> map = around_list.get(position);
                Bundle bundle = new Bundle();
                bundle.putString("to_mid", map.get("m_id"));
                startActivity(PostPersonAty.class, bundle);

            }
        });
        ptrsv.setOnRefreshListener(new PtrLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PtrLayout layout) {
                // Resetting p to 1 makes onHttpSucceed replace post_list rather than append, so a
                // refresh drops the pages loaded earlier.
                p = 1;
                Location location = Location.getInstance();
                post.Index(getUserInfo().get("m_id"), "1", p + "", location.getLatitude() + "", location.getLongitude() + "", AllFgt.this);
            }
        });
        ptrsv.setOnLoadMoreListener(new PtrLayout.OnLoadMoreListener() {
            @Override
            public void onLoadMore(PtrLayout layout) {
                // Incrementing before the call asks for the next page; for example, after two
                // load-mores p is 3 and that reply is appended to the posts already shown.
                p++;
                Location location = Location.getInstance();
                post.Index(getUserInfo().get("m_id"), "1", p + "", location.getLatitude() + "", location.getLongitude() + "", AllFgt.this);
            }
        });
    }

    /**
     * Bound through the annotation to the more and nearby-people areas; more opens MoreClassifyAty
     * with no checks.
     */
    @OnClick({R.id.linlay_more, R.id.linlay_near})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.linlay_more://更多
                startActivity(MoreClassifyAty.class, null);
                break;
            case R.id.linlay_near://附近的人
                // Nearby people requires login first; without it the user goes to the login screen
                // and nothing else runs.
                if(!isLogin()) {
                    startActivity(LoginAty.class,null);
                    return;
                }
                // A logged-in user who is not VIP gets a confirm dialog; the cancel button only
                // closes it, and the other button closes it and opens BuyVipAty.
                if (!BuyVipAty.isBuyVip(getUserInfo())) {
                    DialogUtils.showDialog(getActivity(), "您还不是VIP会员，是否开通VIP会员？", "取消", "开通", new DialogUtils.OnCancelListener() {
                        @Override
                        public void onCancel(Dialog dialog, View view) {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                        }
                    }, new DialogUtils.OnDismissListener() {
                        @Override
                        public void onDismiss(Dialog dialog, View view) {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            startActivity(BuyVipAty.class, null);
                        }
                    });
                    // Returning here stops a non-VIP user from reaching NearPeopleAty once the
                    // dialog is shown.
                    return;
                }

                startActivity(NearPeopleAty.class, null);
                break;
        }
    }


    @Override
    protected void onHttpRequest() {
        super.onHttpRequest();
        // First load: shows the content loading state and requests page p with the location
        // captured in initialize.
        showLoadingDialog(LoadingMode.CONTENT);
        post.Index(getUserInfo().get("m_id"), "1", p + "", location.getLatitude() + "", location.getLongitude() + "", this);
    }

    @Override
    public void onHttpSucceed(Response response, String result) {
        super.onHttpSucceed(response, result);
        Map<String, String> map = JsonUtils.parseJSONObjectToMap(result);
        String code = map.get("code");
        String message = map.get("message");
        // Only code 200 updates the lists; any other code shows the server message and leaves the
        // current data in place.
        if (code.equals("200")) {
            Map<String, String> data = JsonUtils.parseJSONObjectToMap(map.get("data"));
            //分类列表
            type_list = JsonUtils.parseJSONArrayToMapList(data.get("type_list"));
            gridMenuAdapter.notifyDataSetChanged();
            //附近的人
            around_list = JsonUtils.parseJSONArrayToMapList(data.get("around_list"));
            nearAdapter.notifyDataSetChanged();
            //帖子列表
            if (p == 1) {
                post_list = JsonUtils.parseJSONArrayToMapList(data.get("post_list"));
            } else {
                post_list.addAll(JsonUtils.parseJSONArrayToMapList(data.get("post_list")));
            }
            communityAdapter.notifyDataSetChanged();

        } else {
            showToast(message);
        }
        // Runs for every reply, whether or not the code is 200, so the refresh or load-more
        // indicator is stopped either way.
        ptrsv.onCompletedSucceed();
    }

    /**
     * 社区帖子适配器
     */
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
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled: a new row is inflated and its views injected into a ViewHolder
            // stored as the tag, and a reused row takes its holder back from the tag. Every field
            // below must therefore be set on each bind, or an older post's values would show.
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_community_normal_state, parent, false);
                ViewUtils.inject(holder, convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final Map<String, String> map = post_list.get(position);
            ImageLoader.show(getContext(), map.get("head_pic"), holder.iv_head, R.drawable.ic_default);
            DecimalFormat df = new DecimalFormat("00");
            // age must be integer text, since Integer.parseInt throws otherwise;
            // DecimalFormat("00") pads it to two digits, so 7 becomes 07, and sex picks the
            // background below.
            holder.tv_sex_age.setText(df.format(Integer.parseInt(map.get("age"))));
            holder.tv_nickname.setText(map.get("nickname"));
            String sex = map.get("sex");
            if (sex.equals("1")) {
                holder.tv_sex_age.setBackgroundResource(R.drawable.ic_shequ_nan_no_padding);
            } else if (sex.equals("2")) {
                holder.tv_sex_age.setBackgroundResource(R.drawable.ic_shequ_nv_no_padding);
            } else {
                holder.tv_sex_age.setBackgroundResource(R.drawable.ic_sex_unknow);
            }
            holder.tv_level.setText(map.get("degree"));
            holder.tv_sign.setText(map.get("title"));
            // content is rendered as HTML, so tags in the post body become formatting.
            holder.tv_content.setText(Html.fromHtml(map.get("content")));

            String s = map.get("pic_num");

            //单视频
            String video = map.get("video");
            // A post counts as a video post only when video is non-empty and contains http;
            // otherwise it takes the picture-grid path, even if video holds other text.
            if (video.length() == 0 || !video.contains("http")) {
                //多图片或单图片
                holder.mgv_pic.setVisibility(View.VISIBLE);
                holder.framlay_video.setVisibility(View.GONE);
                String pics = map.get("pic");

                // pic arrives as array-like text. Removing the brackets leaves quoted entries
                // separated by commas, so ["a","b"] becomes "a","b", which split turns into two
                // entries whose quotes ImageAdapter strips.
                if (pics.contains("[")) {
                    pics = pics.replace("[", "");
                }
                if (pics.contains("]")) {
                    pics = pics.replace("]", "");
                }

                // An empty pic list hides the grid, so a recycled row shows no earlier post's
                // pictures.
                if (pics.length() != 0) {
                    // A new ImageAdapter is built on every bind, so the grid holds only this row's
                    // pictures.
                    holder.mgv_pic.setAdapter(new ImageAdapter(pics.split(",")));
                } else {
                    holder.mgv_pic.setVisibility(View.GONE);
                }
            } else {
                holder.mgv_pic.setVisibility(View.GONE);
                holder.framlay_video.setVisibility(View.VISIBLE);
                // For video posts the pic field is used as a single cover URL once its brackets
                // and quotes are removed.
                String pics = map.get("pic");
                if (pics.contains("[")) {
                    pics = pics.replace("[", "");
                }
                if (pics.contains("]")) {
                    pics = pics.replace("]", "");
                }
                pics = pics.replace("\"", "");
                if (pics.contains("\"")) {
                    pics = pics.replace("\"", "");
                }
                //加载视频第一帧
                if (pics.contains("gift")) {
                    Glide.with(getActivity()).load(pics).asGif().into(holder.iv_video);
                } else {
                    Picasso.with(getActivity()).load(pics).error(R.drawable.ic_default).into(holder.iv_video);
                }
                // The play button opens VideoPayAty with the raw video value as path; map is
                // final, so the listener reads this row's post.
                holder.iv_pay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String path = map.get("video");
                        Bundle bundle = new Bundle();
                        bundle.putString("path", path);
                        startActivity(VideoPayAty.class, bundle);
                    }
                });
            }
            // Joins province and city with a relative time from DateUtils; this text is read back
            // below to choose the new-post badge.
            holder.tv_address_time.setText(map.get("province_name") + "-" + map.get("city_name") + "  " + DateUtils.showTimeBefore(map.get("create_time")));
            holder.tv_browse.setText(map.get("view"));
            holder.tv_comment_count.setText(map.get("comment_num"));
            holder.tv_money.setText(map.get("send_num"));
            // Badge priority: a recommended post (is_recommend 1) shows the essence icon.
            // Otherwise a time text containing the minutes marker gets the new icon. Any other
            // post makes the badge INVISIBLE, which keeps its space so the row layout does not
            // shift.
            if (map.get("is_recommend").equals("1")) {// 1是精华帖
                holder.iv_post_type.setVisibility(View.VISIBLE);
                holder.iv_post_type.setImageResource(R.drawable.ic_shehui_jinghua);
            } else if (holder.tv_address_time.getText().toString().contains("分钟")) {//分钟为新帖子
                holder.iv_post_type.setVisibility(View.VISIBLE);
                holder.iv_post_type.setImageResource(R.drawable.ic_tiezi_xin);
            } else {
                holder.iv_post_type.setVisibility(View.INVISIBLE);
            }

            // Tapping the avatar opens the author's profile with the same to_mid key the nearby
            // list uses.
            holder.iv_head.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("to_mid", map.get("m_id"));
                    startActivity(PostPersonAty.class, bundle);
                }
            });


            return convertView;
        }

        private class ViewHolder {
            @ViewInject(R.id.iv_head)
            private ImageView iv_head;
            @ViewInject(R.id.tv_nickname)
            private TextView tv_nickname;
            @ViewInject(R.id.tv_sex_age)
            private TextView tv_sex_age;
            @ViewInject(R.id.tv_sign)
            private TextView tv_sign;
            @ViewInject(R.id.tv_level)
            private TextView tv_level;
            @ViewInject(R.id.tv_content)
            private TextView tv_content;
            @ViewInject(R.id.mgv_pic)
            private MeasureGridView mgv_pic;
            @ViewInject(R.id.tv_address_time)
            private TextView tv_address_time;
            @ViewInject(R.id.tv_browse)
            private TextView tv_browse;
            @ViewInject(R.id.tv_comment_count)
            private TextView tv_comment_count;
            @ViewInject(R.id.tv_money)
            private TextView tv_money;
            @ViewInject(R.id.iv_post_type)
            private ImageView iv_post_type;
            @ViewInject(R.id.framlay_video)
            private FrameLayout framlay_video;
            @ViewInject(R.id.iv_video)
            private ImageView iv_video;
            @ViewInject(R.id.iv_pay)
            private ImageView iv_pay;
        }
    }

    /**
     * 社区图片适配器
     */
    private class ImageAdapter extends BaseAdapter {
        /**
         * One map per shown picture under key pic, built in the constructor; this is also the list
         * serialized for the full-screen viewer.
         */
        private List<Map<String, String>> list;
        //总共几张图片
        private int total = 0;

        /**
         * Cuts the shown count down to a multiple of three and records the full count in total
         * only when pictures were cut off.
         */
        public ImageAdapter(String[] pics) {
            list = new ArrayList<>();
            if (pics == null) {
                total = 0;
            } else {
                int length = pics.length;
                // Worked cases: 5 pictures give row 1, show 3 and total 5; 3 pictures give show 3
                // and total 0; 2 give row 0, so show becomes 2 and total stays 0; 7 give show 6
                // and total 7.
                int row = length / 3;
                int show = row * 3;
                if (row > 0) {
                    if (length > show) {
                        total = length;
                    }
                } else {
                    show = length;
                }
                Log.i("RRL", "ImageAdapter pics:" + pics + ",show:" + show);
                for (int i = 0; i < length; i++) {
                    if (i < show) {
                        Map<String, String> map = new HashMap<>();
                        String img = pics[i];
                        // After the split each entry still carries its quotes, so they are removed
                        // before the URL is stored.
                        if (img.contains("\"")) {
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
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_community_pic, parent, false);
                ViewUtils.inject(holder, convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Map<String, String> map = list.get(position);
            ImageLoader.show(getContext(), map.get("pic"), holder.iv_pic, R.drawable.ic_default);
            // The count label appears only on the last shown cell and only when total is non-zero,
            // so the third cell of a five-picture post reads the total 5. Other cells hide it,
            // which also clears a recycled cell.
            if (total == 0) {
                holder.tv_total.setVisibility(View.GONE);
            } else if (total != 0 && position == getCount() - 1) {
                holder.tv_total.setVisibility(View.VISIBLE);
                holder.tv_total.setText("共" + total + "张");
            } else {
                holder.tv_total.setVisibility(View.GONE);
            }
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    // The viewer gets the tapped index and the shown pictures as JSON, so pictures
                    // past the last multiple of three are not passed on.
                    bundle.putInt("position", position);
                    bundle.putString("pics", JsonUtils.parseMapListToJson(list));
                    startActivity(ShowPigImageAty.class, bundle);
                }
            });
            return convertView;
        }

        private class ViewHolder {
            @ViewInject(R.id.iv_pic)
            private ImageView iv_pic;
            @ViewInject(R.id.tv_total)
            private TextView tv_total;
        }
    }

    /**
     * 靠近的人适配器
     */
    private class NearAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Counts around_list as last set by onHttpSucceed; the fragment replaces the list on
            // each successful reply.
            return ListUtils.getSize(around_list);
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
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_community_head, parent, false);
                ViewUtils.inject(holder, convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Each person shows only an avatar and degree; the row click sends that person's m_id
            // as to_mid.
            Map<String, String> map = around_list.get(position);
            ImageLoader.show(getContext(), map.get("head_pic"), holder.iv_head, R.drawable.ic_default);
            holder.tv_level.setText(map.get("degree"));

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    // around_list is looked up again by position when tapped, so after a newer
                    // reply the tap uses whatever entry is now at that index.
                    bundle.putString("to_mid", around_list.get(position).get("m_id"));
                    startActivity(PostPersonAty.class, bundle);
                }
            });
            return convertView;
        }

        private class ViewHolder {
            @ViewInject(R.id.iv_head)
            private ImageView iv_head;
            @ViewInject(R.id.tv_level)
            private TextView tv_level;
        }
    }

    /**
     * 网格分类适配器
     */
    private class GridMenuAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return ListUtils.getSize(type_list);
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
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_community_menu, parent, false);
                ViewUtils.inject(holder, convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // map is final, so each cell's listener opens MenuClassifyAty with that category's
            // name as title and its type_id.
            final Map<String, String> map = type_list.get(position);
            String pic = map.get("pic");
            ImageLoader.show(getContext(), pic, holder.imgv_ico, R.drawable.ic_default);
            holder.tv_text.setText(map.get("name"));
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("title", map.get("name"));
                    bundle.putString("type_id", map.get("type_id"));
                    startActivity(MenuClassifyAty.class, bundle);
                }
            });
            return convertView;
        }

        private class ViewHolder {
            @ViewInject(R.id.imgv_ico)
            private ImageView imgv_ico;
            @ViewInject(R.id.tv_text)
            private TextView tv_text;
        }
    }
}
