/*
 * Lists the reviews of one shop item under four tabs: all, good, middle and bad. Each request
 * sends Comment.commentList the type "1" to "4" and a page number p. The first request starts when
 * the host hands a parameter to onTransmitParameter, which reads goods_id from the activity
 * intent. Tab changes and pull-to-refresh go back to page 1, and load-more asks for the next page.
 * Each successful reply updates the four tab counts and replaces or extends comment_list, which
 * CommentAdapter draws; each row builds its own CommentImageAdapter for that review's pictures. p,
 * type and goods_id are shared by all these request paths.
 */
package com.ixvonor.nightcolorhouse.good;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.annotation.ViewInject;
import com.android.annotation.ViewUtils;
import com.android.app.BaseFragment;
import com.android.net.JsonUtils;
import com.android.utils.ListUtils;
import com.android.utils.ScreenUtils;
import com.android.widget.MeasureGridView;
import com.android.widget.refresh.PtrLayout;
import com.android.widget.refresh.PtrListView;
import com.squareup.okhttp.Response;
import com.ixvonor.nightcolorhouse.R;
import com.ixvonor.nightcolorhouse.community.ShowPigImageAty;
import com.ixvonor.nightcolorhouse.http.Comment;
import com.ixvonor.nightcolorhouse.utils.AnimationUtils;
import com.ixvonor.nightcolorhouse.utils.ImageLoader;
import com.ixvonor.nightcolorhouse.utils.StringUtils;

import java.util.List;
import java.util.Map;

/**
 * 彩购商品详情额评论
 */
public class NormalGoodCommentFgt extends BaseFragment implements RadioGroup.OnCheckedChangeListener {
    @ViewInject(R.id.rdogroup)
    private RadioGroup rdogroup;
    @ViewInject(R.id.view_underline)
    private View view_underline;
    @ViewInject(R.id.rbtn_1)
    private RadioButton rbtn_1;
    @ViewInject(R.id.rbtn_2)
    private RadioButton rbtn_2;
    @ViewInject(R.id.rbtn_3)
    private RadioButton rbtn_3;
    @ViewInject(R.id.rbtn_4)
    private RadioButton rbtn_4;
    @ViewInject(R.id.tv_empty)
    private TextView tv_empty;
    @ViewInject(R.id.ptr_lv)
    private PtrListView ptr_lv;
    /**
     * Request client whose replies all come back to onHttpSucceed.
     */
    private Comment comment;
    private CommentAdapter commentAdapter;
    /**
     * Unset until the first page arrives; page 1 replaces the list and later pages are appended to
     * it.
     */
    private List<Map<String, String>> comment_list;//存放评论列表

    /**
     * Filled from the intent in onTransmitParameter; the refresh, load-more and tab listeners all
     * reuse it.
     */
    private String goods_id;
    /**
     * Starts as a quarter of the screen width, then is replaced by the first tab's measured width
     * on each tab change; it is the distance the underline moves per tab.
     */
    private int width;//tabbar的宽
    /**
     * Current page number, starting at 1; onHttpSucceed also uses it to decide whether a reply
     * replaces or extends the list.
     */
    private int p = 1;
    /**
     * Tab key sent to the server: 1 all, 2 good, 3 middle, 4 bad, matching rbtn_1 to rbtn_4 and
     * their labels.
     */
    private String type = "1";//评论列表的类型，默认为1

    @Override
    protected int setContentLayoutById() {
        return R.layout.fgt_normal_good_comment;
    }

    @Override
    protected void initialize() {
        super.initialize();
        hideTitleBar();
        // Initial underline step, assuming four equal tabs across the screen.
        width = ScreenUtils.getScreenWidth() / 4;
        rdogroup.setOnCheckedChangeListener(this);
        comment = new Comment();
        commentAdapter = new CommentAdapter();
        ptr_lv.setAdapter(commentAdapter);
        // The empty view is shown while the adapter reports no rows.
        ptr_lv.setEmptyView(tv_empty);
        ptr_lv.setOnRefreshListener(new PtrLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PtrLayout ptrLayout) {
                // Refresh reloads page 1 of the current tab, so the reply replaces comment_list.
                p = 1;
                comment.commentList(goods_id, "" + p, type, NormalGoodCommentFgt.this);
            }
        });
        ptr_lv.setOnLoadMoreListener(new PtrLayout.OnLoadMoreListener() {
            @Override
            public void onLoadMore(PtrLayout ptrLayout) {
                // p moves forward before the reply arrives, and a p above 1 makes onHttpSucceed
                // append the page.
                p++;
                comment.commentList(goods_id, "" + p, type, NormalGoodCommentFgt.this);
            }
        });
    }


    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Uses the first tab's drawn width as the step, assuming the four tabs are equal.
        width = rbtn_1.getWidth();
        int end = 0;
        // Example: if rbtn_1 is 270 px wide, choosing rbtn_3 sets end to 540 and type to "3", so
        // the underline slides under the third tab.
        switch (checkedId) {
            case R.id.rbtn_1:
                end = 0;
                type = "1";
                break;
            case R.id.rbtn_2:
                end = width;
                type = "2";
                break;
            case R.id.rbtn_3:
                end = width * 2;
                type = "3";
                break;
            case R.id.rbtn_4:
                end = width * 3;
                type = "4";
                break;
        }
        Log.i("RLL", "end:" + end);
        // end is the target offset handed to AnimationUtils.startTranslate.
        AnimationUtils.startTranslate(view_underline, end);
        // a new comment type starts again from the first page
        p = 1;
        comment.commentList(goods_id, "" + p, type, this);
    }

    @Override
    protected void onHttpRequest() {
        super.onHttpRequest();
    }

    @Override
    public void onTransmitParameter(Object parameter) {
        super.onTransmitParameter(parameter);
        // goods_id is read here rather than in initialize, and the parameter itself is not used;
        // this call makes the first request for the current page and tab.
        goods_id = getActivity().getIntent().getStringExtra("goods_id");
        comment.commentList(goods_id, "" + p, type, this);
    }

    @Override
    public void onHttpSucceed(Response response, String result) {
        super.onHttpSucceed(response, result);
        // Only replies whose request URL contains "commentList" update the tabs and the list.
        String url = response.request().urlString();
        Map<String, String> root_map = JsonUtils.parseJSONObjectToMap(result);
        String code = root_map.get("code");
        String msg = root_map.get("message");
        if (code.equals("200")) {
            if (url.contains("commentList")) {
                Map<String, String> data_map = JsonUtils.parseJSONObjectToMap(root_map.get("data"));
                String all_comment = data_map.get("all_comment");
                String good_comment = data_map.get("good_comment");
                String middle_comment = data_map.get("middle_comment");
                String bad_comment = data_map.get("bad_comment");
                // Example: all_comment "12" labels the first tab 全部(12); the four counts are
                // rewritten on every page and tab.
                rbtn_1.setText("全部(" + all_comment + ")");
                rbtn_2.setText("好评(" + good_comment + ")");
                rbtn_3.setText("中评(" + middle_comment + ")");
                rbtn_4.setText("差评(" + bad_comment + ")");
                // p == 1 means a first load, refresh or tab change, so the list is replaced; any
                // later page is appended to the existing list.
                if (p == 1)
                    comment_list = JsonUtils.parseJSONArrayToMapList(data_map.get("comment_list"));
                else
                    comment_list.addAll(JsonUtils.parseJSONArrayToMapList(data_map.get("comment_list")));
                commentAdapter.notifyDataSetChanged();
            }

        } else
            showToast(msg);
        // Ends both the refresh and the load-more indicator, whether or not the code was 200.
        ptr_lv.onCompletedSucceed();
    }

    /**
     * Binds each review in comment_list to an item_good_detail_comment row and reuses rows through
     * a ViewHolder kept in the view's tag.
     */
    private class CommentAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // comment_list is unset before the first page arrives, so the count goes through
            // ListUtils.getSize.
            return ListUtils.getSize(comment_list);
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            if (view == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(getActivity()).inflate(R.layout.item_good_detail_comment, viewGroup, false);
                // ViewUtils.inject fills the holder's @ViewInject fields from the inflated row.
                ViewUtils.inject(holder, view);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            Map<String, String> map = comment_list.get(position);

            ImageLoader.show(getContext(), map.get("head_pic"), holder.iv_head, R.drawable.ic_default);
            String nickname = map.get("nickname");
            StringUtils.showNickName(holder.tv_nickname, nickname);

            // The level text is set only when the review has a degree.
            if (map.get("degree") != null)
                holder.tv_level.setText(map.get("degree"));
            holder.tv_location.setText(map.get("province_name") + "-" + map.get("city_name"));

            // com_score must be an integer string; it becomes the rating bar's progress, whose
            // scale comes from the bar's layout settings.
            holder.rating_bar.setProgress(Integer.parseInt(map.get("com_score")));

            holder.tv_comment_content.setText(map.get("com_content"));

            // The pictures are parsed on every bind and get a new adapter, so a reused row does
            // not keep another review's images.
            final List<Map<String, String>> com_picture = JsonUtils.parseJSONArrayToMapList(map.get("com_picture"));
            holder.mgv_comment_img.setAdapter(new CommentImageAdapter(com_picture));

            // A tap on the row only logs its position.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.i("RRL", "position:" + position);
                }
            });
            return view;
        }

        /*****************************************************
         * 评论列表的ViewHolder
         *****************************************************/
        private class ViewHolder {
            @ViewInject(R.id.iv_head)
            private ImageView iv_head;
            @ViewInject(R.id.tv_nickname)
            private TextView tv_nickname;
            @ViewInject(R.id.tv_level)
            private TextView tv_level;
            @ViewInject(R.id.tv_location)
            private TextView tv_location;
            @ViewInject(R.id.rating_bar)
            private RatingBar rating_bar;
            @ViewInject(R.id.tv_comment_content)
            private TextView tv_comment_content;
            @ViewInject(R.id.divider)
            private View divider;
            @ViewInject(R.id.mgv_comment_img)
            private MeasureGridView mgv_comment_img;
        }

    }


    /*****************************************************
     * 每条评论图片的适配器
     *****************************************************/
    private class CommentImageAdapter extends BaseAdapter {
        /**
         * Picture maps of a single review; each map's "path" is an image URL.
         */
        private List<Map<String, String>> com_picture;

        public CommentImageAdapter(List<Map<String, String>> com_picture) {
            this.com_picture = com_picture;
        }

        @Override
        public int getCount() {
            return ListUtils.getSize(com_picture);
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            if (view == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(getActivity()).inflate(R.layout.item_img, viewGroup, false);
                ViewUtils.inject(holder, view);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            Map<String, String> map = com_picture.get(position);
            ImageLoader.show(getContext(), map.get("path"), holder.iv_img, R.drawable.ic_default);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.i("RRL", "position:" + position);
                    Bundle bundle = new Bundle();
                    // Only this review's pictures go to the viewer, which opens at the tapped
                    // index.
                    bundle.putString("pics", JsonUtils.parseMapListToJson(com_picture));
                    bundle.putInt("position", position);
                    startActivity(ShowPigImageAty.class, bundle);
                }
            });
            return view;
        }

        /*****************************************************
         * 评论图片的ViewHolder
         *****************************************************/
        private class ViewHolder {
            @ViewInject(R.id.iv_img)
            private ImageView iv_img;
        }
    }


}
