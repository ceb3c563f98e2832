/*
 * Shows one tab of a goods item's comments as a pull-to-refresh list, paged by p. The goods id and
 * type come from the fragment's arguments, and onHttpRequest makes the first request. Pulling down
 * resets p to 1, and loading more increments p before asking again. onHttpSucceed replaces the
 * shared comment_list when p is 1 and appends to it otherwise, then refreshes the adapter and ends
 * the list's loading state. Each row binds one comment map, and a nested grid adapter shows that
 * comment's pictures; tapping a picture opens ShowPigImageAty with the whole picture list and the
 * tapped index.
 */
package com.ixvonor.nightcolorhouse.good;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.annotation.ViewInject;
import com.android.annotation.ViewUtils;
import com.android.app.BaseFragment;
import com.android.app.LoadingMode;
import com.android.net.JsonUtils;
import com.android.utils.ListUtils;
import com.android.widget.MeasureGridView;
import com.android.widget.refresh.PtrLayout;
import com.android.widget.refresh.PtrListView;
import com.squareup.okhttp.Response;
import com.squareup.picasso.Picasso;
import com.ixvonor.nightcolorhouse.R;
import com.ixvonor.nightcolorhouse.community.ShowPigImageAty;
import com.ixvonor.nightcolorhouse.http.Comment;
import com.ixvonor.nightcolorhouse.utils.ImageLoader;

import java.util.List;
import java.util.Map;

/**
 * 宝贝详情页---全部评论(子页fragment)
 */

public class AllCommentFgt extends BaseFragment {

    @ViewInject(R.id.ptrlv)
    private PtrListView ptrlv;
    @ViewInject(R.id.tv_empty)
    private TextView tv_empty;

    private Comment comment;
    private String goods_id;
    /**
     * Rows of comment fields keyed by name (head_pic, nickname, com_score, com_picture and so on),
     * read by CommentAdapter.
     */
    private List<Map<String, String>> comment_list;
    private CommentAdapter commentAdapter;
    /**
     * Current page: 1 after a refresh, raised by one per load-more.
     */
    private int p = 1;
    private String type = "1";

    @Override
    protected int setContentLayoutById() {
        return R.layout.fgt_all_comment;
    }

    @Override
    protected void initialize() {
        super.initialize();
        hideTitleBar();
        comment = new Comment();
        commentAdapter = new CommentAdapter();
        ptrlv.setAdapter(commentAdapter);
        // The empty view shows while the adapter reports no rows.
        ptrlv.setEmptyView(tv_empty);
        //下拉刷新
        ptrlv.setOnRefreshListener(new PtrLayout.OnRefreshListener() {

            @Override
            public void onRefresh(PtrLayout ptrLayout) {
                // Resetting to 1 makes the reply replace the list instead of appending.
                p = 1;
                comment.commentList(goods_id, "" + p, type, AllCommentFgt.this);
            }
        });
        //加载更多
        ptrlv.setOnLoadMoreListener(new PtrLayout.OnLoadMoreListener() {

            @Override
            public void onLoadMore(PtrLayout ptrLayout) {
                // p is raised before the request, so the reply sees p != 1 and appends.
                p++;
                comment.commentList(goods_id, "" + p, type, AllCommentFgt.this);
            }
        });
    }

    @Override
    protected void onHttpRequest() {
        super.onHttpRequest();
        // goods_id and type are set only here from the arguments; the refresh and load-more
        // listeners reuse these fields.
        goods_id = getArguments().getString("goods_id");
        type = getArguments().getString("type");
        showLoadingDialog(LoadingMode.CONTENT);
        comment.commentList(goods_id, "" + p, type, this);
    }

    @Override
    public void onHttpSucceed(Response response, String result) {
        super.onHttpSucceed(response, result);
        String url = response.request().urlString();
        Map<String, String> json = JsonUtils.parseJSONObjectToMap(result);
        String code = json.get("code");
        String message = json.get("message");
        if (code.equals("200")) {
            if (url.contains("commentList")) {
                Map<String, String> info = JsonUtils.parseJSONObjectToMap(json.get("data"));
                //评论列表
                if (p == 1) {
                    comment_list = JsonUtils.parseJSONArrayToMapList(info.get("comment_list"));

                } else {
                    comment_list.addAll(JsonUtils.parseJSONArrayToMapList(info.get("comment_list")));
                }
                commentAdapter.notifyDataSetChanged();
            }
        } else {
            showToast(message);
        }

        // Runs for any code in a successful reply, so the refresh or load-more indicator stops
        // even when a toast is shown.
        ptrlv.onCompletedSucceed();
    }

    private class CommentAdapter extends BaseAdapter {


        @Override
        public int getCount() {
            return ListUtils.getSize(comment_list);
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
            ViewHolder holder;
            // A row view is inflated and injected once and then stored as its tag; recycled views
            // reuse that holder.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_good_detail_comment, parent, false);
                ViewUtils.inject(holder, convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            Map<String, String> map = comment_list.get(position);
            //头像
            ImageLoader.show(getContext(), map.get("head_pic"), holder.iv_head, R.drawable.ic_default);
            //昵称
            holder.tv_nickname.setText(map.get("nickname"));
            //级别
            if (map.get("degree") != null) {
                holder.tv_level.setText(map.get("degree"));
            }
            //地址
            holder.tv_location.setText(map.get("province_name") + "-" + map.get("city_name"));

            //评星
            holder.rating_bar.setProgress(Integer.parseInt(map.get("com_score")));
            holder.rating_bar.setIsIndicator(false);

            //评论内容
            holder.tv_comment_content.setText(map.get("com_content"));
            //评论图片
            List<Map<String, String>> com_picture = JsonUtils.parseJSONArrayToMapList(map.get("com_picture"));
            holder.mgv_comment_img.setAdapter(new CommentImageAdapter(com_picture));

            //item点击事件
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.i("RRL", "position:" + position);
                }
            });

            return convertView;
        }


        private class ViewHolder {
            //头像
            @ViewInject(R.id.iv_head)
            private ImageView iv_head;
            //昵称
            @ViewInject(R.id.tv_nickname)
            private TextView tv_nickname;
            //级别
            @ViewInject(R.id.tv_level)
            private TextView tv_level;
            //地址
            @ViewInject(R.id.tv_location)
            private TextView tv_location;
            //评星
            @ViewInject(R.id.rating_bar)
            private RatingBar rating_bar;
            @ViewInject(R.id.tv_comment_content)
            private TextView tv_comment_content;
            //评论图片
            @ViewInject(R.id.mgv_comment_img)
            private MeasureGridView mgv_comment_img;
            //分割线
            @ViewInject(R.id.divider)
            private View divider;


        }
    }



    /**
     * Grid adapter for a single comment's pictures, each a map with a "path" URL.
     */
    private class CommentImageAdapter extends BaseAdapter {
        private List<Map<String, String>> com_picture;

        public CommentImageAdapter(List<Map<String, String>> com_picture) {
            this.com_picture = com_picture;
        }

        @Override
        public int getCount() {
            return ListUtils.getSize(com_picture);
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
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_img, parent, false);
                ViewUtils.inject(holder, convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            Map<String, String> map = com_picture.get(position);
            //评论图片
            Picasso.with(getActivity())
                    .load(map.get("path"))
                    .error(R.drawable.ic_default)
                    .into(holder.iv_img);

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.i("RRL", "position:" + position);
                    Bundle bundle = new Bundle();
                    // The full picture list is turned back into JSON and sent with the tapped
                    // index.
                    bundle.putString("pics", JsonUtils.parseMapListToJson(com_picture));
                    bundle.putInt("position", position);
                    startActivity(ShowPigImageAty.class, bundle);

                }
            });


            return convertView;
        }


        private class ViewHolder {
            //评论图片
            @ViewInject(R.id.iv_img)
            private ImageView iv_img;

        }
    }

}
