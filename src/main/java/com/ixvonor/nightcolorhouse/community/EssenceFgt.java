/*
 * Shows a community feed of nearby people and posts, both filled by one paged post.Index request.
 * That request sends the user's m_id, the fixed value "3", the page number p and the current
 * Location, with this fragment as the callback. The first load, pull-to-refresh and load-more each
 * send it. onHttpSucceed replaces the nearby list every time, and it either replaces or extends
 * the post list depending on p. CommunityAdapter draws each post and passes its picture string to
 * ImageAdapter for a grid, while NearAdapter draws each nearby person. Taps open post detail,
 * profile, video, image viewer and VIP screens.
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
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.ixvonor.nightcolorhouse.R;
import com.ixvonor.nightcolorhouse.bean.Location;
import com.ixvonor.nightcolorhouse.http.Post;
import com.ixvonor.nightcolorhouse.main.LoginAty;
import com.ixvonor.nightcolorhouse.utils.DateUtils;
import com.ixvonor.nightcolorhouse.utils.ImageLoader;
import com.ixvonor.nightcolorhouse.utils.LocationUtils;
import com.ixvonor.nightcolorhouse.video.VideoPayAty;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 描述：社区Fragment_精华
 ******************************************/
public class EssenceFgt extends BaseFragment {

    @ViewInject(R.id.ptr_sv)
    private PtrScrollView ptr_sv;
    @ViewInject(R.id.llv_near)
    private LinearListView llv_near;
    @ViewInject(R.id.llv_state)
    private LinearListView llv_state;

    private Post post;
    private LocationUtils locationUtils;
    private NearAdapter nearAdapter;
    private CommunityAdapter communityAdapter;
    /**
     * Holds the posts shown by CommunityAdapter: it starts empty, is replaced whole when page 1
     * arrives, and is appended to for later pages.
     */
    private List<Map<String, String>> post_list = new ArrayList<>();
    /**
     * Nearby people shown by NearAdapter; it stays null until the first successful response and is
     * then replaced on every successful page.
     */
    private List<Map<String, String>> around_list;

    /**
     * Page number sent with each Index request: refresh sets it to 1, load-more raises it before
     * sending, and a failed load-more lowers it again.
     */
    private int p = 1;// 页数

    @Override
    protected int setContentLayoutById() {
        return R.layout.fgt_essence;
    }

    @Override
    protected void initialize() {
        super.initialize();
        hideTitleBar();

        post = new Post();
        locationUtils = new LocationUtils(getContext());
        // Both adapters read the fragment's list fields directly rather than keeping copies, so
        // after a field is reassigned, notifyDataSetChanged is enough to redraw.
        nearAdapter = new NearAdapter();
        communityAdapter = new CommunityAdapter();
        llv_near.setAdapter(nearAdapter);
        llv_state.setAdapter(communityAdapter);

        llv_state.setOnItemClickListener(new LinearListView.OnItemClickListener() {
            @Override
            public void onItemClick(LinearListView linearListView, View view, int position, long id) {
                // The position indexes post_list directly because CommunityAdapter draws one row
                // per entry in the same order.
                Map<String, String> map = post_list.get(position);
                Bundle bundle = new Bundle();
                bundle.putString("post_id", map.get("id"));
                bundle.putString("m_id", map.get("m_id"));
                startActivity(PostDetailAty.class, bundle);
            }
        });
        llv_near.setOnItemClickListener(new LinearListView.OnItemClickListener() {
            @Override
            public void onItemClick(LinearListView linearListView, View view, int position, long id) {
                // The position maps straight into around_list, matching NearAdapter's one row per
                // entry.
                Map<String, String> map = around_list.get(position);
                Bundle bundle = new Bundle();
                bundle.putString("to_mid", map.get("m_id"));
                startActivity(PostPersonAty.class, bundle);
            }
        });
        ptr_sv.setOnRefreshListener(new PtrLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PtrLayout ptrLayout) {
                // Resetting to page 1 makes onHttpSucceed replace post_list instead of appending,
                // so a refresh drops earlier pages.
                p = 1;
                Location location = Location.getInstance();
                post.Index(getUserInfo().get("m_id"), "3", "" + p, "" + location.getLatitude(), "" + location.getLongitude(),
                        EssenceFgt.this);
            }
        });
        ptr_sv.setOnLoadMoreListener(new PtrLayout.OnLoadMoreListener() {
            @Override
            public void onLoadMore(PtrLayout ptrLayout) {
                // The page is advanced before the request is sent; onHttpSucceed appends the
                // result because p is now above 1.
                p++;
                Location location = Location.getInstance();
                post.Index(getUserInfo().get("m_id"), "3", "" + p, "" + location.getLatitude(), "" + location.getLongitude(),
                        EssenceFgt.this);
            }
        });
    }

    @OnClick({R.id.linlay_near})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.linlay_near:
                // Taps pass a login gate first and then a VIP check on the user info: guests go to
                // LoginAty, non-VIP users get the dialog, and VIP users open NearPeopleAty.
                if (!isLogin()) {
                    startActivity(LoginAty.class, null);
                } else {
                    if (!BuyVipAty.isBuyVip(getUserInfo())) {
                        // The first listener only dismisses the dialog; the second dismisses it
                        // and then opens BuyVipAty.
                        DialogUtils.showDialog(getActivity(),
                                "您还不是VIP会员，是否开通VIP会员？",
                                "取消",
                                "开通",
                                new DialogUtils.OnCancelListener() {
                                    @Override
                                    public void onCancel(Dialog dialog, View view) {
                                        if (dialog != null) {
                                            dialog.dismiss();
                                        }
                                    }
                                },
                                new DialogUtils.OnDismissListener() {
                                    @Override
                                    public void onDismiss(Dialog dialog, View view) {
                                        if (dialog != null) {
                                            dialog.dismiss();
                                        }
                                        startActivity(BuyVipAty.class, null);
                                    }
                                });
                    } else {
                        startActivity(NearPeopleAty.class, null);
                    }
                }
                break;
        }
    }

    @Override
    protected void onHttpRequest() {
        super.onHttpRequest();
        // The first load shows the content-mode loading view and asks for whatever page p holds,
        // which is 1 unless a load-more has already run.
        showLoadingDialog(LoadingMode.CONTENT);
        Location location = Location.getInstance();
        post.Index(getUserInfo().get("m_id"), "3", "" + p, "" + location.getLatitude(), "" + location.getLongitude(), this);
    }

    @Override
    public void onHttpSucceed(Response response, String result) {
        super.onHttpSucceed(response, result);

        // The reply is read as a map whose code field must be "200" for data to be used; any other
        // code only shows the message.
        Map<String, String> map = JsonUtils.parseJSONObjectToMap(result);
        String code = map.get("code");
        String message = map.get("message");

        if (code.equals("200")) {
            Map<String, String> dataMap = JsonUtils.parseJSONObjectToMap(map.get("data"));
            // The nearby list is replaced on every successful page, so a load-more also refreshes
            // the nearby strip.
            around_list = JsonUtils.parseJSONArrayToMapList(dataMap.get("around_list"));
            nearAdapter.notifyDataSetChanged();
            // With 10 posts on screen, a page-2 reply of 10 more is appended, giving 20 rows; a
            // page-1 reply replaces the list instead.
            if (p == 1) {
                post_list = JsonUtils.parseJSONArrayToMapList(dataMap.get("post_list"));
            } else {
                post_list.addAll(JsonUtils.parseJSONArrayToMapList(dataMap.get("post_list")));
            }
            communityAdapter.notifyDataSetChanged();
        } else {
            showToast(message);
            // A failed load-more steps p back, so the next load-more asks for the same page.
            if (p > 1) {
                p--;
            }
        }

        // The refresh or load-more indicator is stopped on both branches, whether the code was
        // "200" or not.
        ptr_sv.onCompletedSucceed();
    }

    @Override
    public void onHttpFailure(Request request, String exception) {
        super.onHttpFailure(request, exception);
        // A failed load-more steps p back and ends the pull, so it can be tried again.
        if (p > 1) {
            p--;
        }
        ptr_sv.onCompletedSucceed();
    }

    /**
     * Builds one post row per post_list entry, choosing between a video cover and a picture grid
     * and picking a badge for essence or fresh posts.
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
            ViewHolder holder;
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
            // The age must be an integer string; it is padded to two digits, so "7" shows as "07"
            // and "25" stays "25".
            DecimalFormat format = new DecimalFormat("00");
            holder.tv_sex_age.setText(format.format(Integer.parseInt(map.get("age"))));
            holder.tv_nickname.setText(map.get("nickname"));
            String sex = map.get("sex");
            // Sex "1" and "2" pick their two badges, and any other value, including an empty one,
            // gets the unknown badge.
            if (sex.equals("1")) {// 男
                holder.tv_sex_age.setBackgroundResource(R.drawable.ic_shequ_nan_no_padding);
            } else if (sex.equals("2")) {// 女
                holder.tv_sex_age.setBackgroundResource(R.drawable.ic_shequ_nv_no_padding);
            } else {
                holder.tv_sex_age.setBackgroundResource(R.drawable.ic_sex_unknow);
            }
            holder.tv_level.setText(map.get("degree"));
            holder.tv_sign.setText(map.get("title"));
            // The content field is rendered as HTML rather than plain text.
            holder.tv_content.setText(Html.fromHtml(map.get("content")));
            String s = map.get("pic_num");
            String video = map.get("video");
            // A non-empty video field switches the row to the video layout, hiding the grid and
            // showing the cover frame.
            if (video.length() != 0) {// 有视频信息
                holder.mgv_pic.setVisibility(View.GONE);
                holder.framlay_video.setVisibility(View.VISIBLE);
                // The pic string is stripped of brackets and double quotes to give the cover URL,
                // so ["a.jpg"] becomes a.jpg.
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
                ImageLoader.show(getContext(), pics, holder.iv_video, R.drawable.ic_default);

                // Tapping the pay icon opens VideoPayAty with the post's video path.
                holder.iv_pay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String path = map.get("video");
                        Bundle bundle = new Bundle();
                        bundle.putString("path", path);
                        startActivity(VideoPayAty.class, bundle);
                    }
                });
            } else {
                // In the picture branch only the brackets are removed; the quotes stay and
                // ImageAdapter strips them per item, so "a.jpg","b.jpg" splits into two entries.
                holder.mgv_pic.setVisibility(View.VISIBLE);
                holder.framlay_video.setVisibility(View.GONE);
                String pics = map.get("pic");
                if (pics.contains("[")) {
                    pics = pics.replace("[", "");
                }
                if (pics.contains("]")) {
                    pics = pics.replace("]", "");
                }
                // An empty pic list hides the grid, so a recycled row shows no earlier post's
                // pictures.
                if (pics.length() != 0) {
                    holder.mgv_pic.setAdapter(new ImageAdapter(pics.split(",")));
                } else {
                    holder.mgv_pic.setVisibility(View.GONE);
                }
            }
            // Text reads "province-city  <relative time>"; the fresh-post check below searches this
            // text.
            holder.tv_address_time.setText(map.get("province_name") + "-" + map.get("city_name") + "  "
                    + DateUtils.showTimeBefore(map.get("create_time")));
            holder.tv_browse.setText(map.get("view"));
            holder.tv_comment_count.setText(map.get("comment_num"));
            holder.tv_money.setText(map.get("send_num"));
            // An is_recommend value of "1" shows the essence badge, which takes precedence over
            // the fresh-post check.
            if (map.get("is_recommend").equals("1")) {// 是否精华
                holder.iv_post_type.setVisibility(View.VISIBLE);
                holder.iv_post_type.setImageResource(R.drawable.ic_shehui_jinghua);
            } else {
                // The fresh badge appears when the relative-time text contains 分钟 (minutes).
                // INVISIBLE rather than GONE keeps the badge's space, so the row layout does not
                // shift.
                if (holder.tv_address_time.getText().toString().contains("分钟")) {// 是否鲜贴
                    holder.iv_post_type.setVisibility(View.VISIBLE);
                    holder.iv_post_type.setImageResource(R.drawable.ic_tiezi_xin);
                } else {
                    holder.iv_post_type.setVisibility(View.INVISIBLE);
                }
            }

            // Tapping the avatar opens that poster's profile, passing the post's m_id as to_mid.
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
            private ImageView iv_head;//头像
            @ViewInject(R.id.tv_sex_age)
            private TextView tv_sex_age;//标签
            @ViewInject(R.id.tv_nickname)
            private TextView tv_nickname;//昵称
            @ViewInject(R.id.tv_level)
            private TextView tv_level;//等级
            @ViewInject(R.id.tv_sign)
            private TextView tv_sign;//帖子标题
            @ViewInject(R.id.tv_content)
            private TextView tv_content;//帖子详情
            @ViewInject(R.id.mgv_pic)
            private MeasureGridView mgv_pic;//帖子图片
            @ViewInject(R.id.framlay_video)
            private FrameLayout framlay_video;//帖子视频
            @ViewInject(R.id.iv_video)
            private ImageView iv_video;//封面
            @ViewInject(R.id.iv_pay)
            private ImageView iv_pay;//支付按钮
            @ViewInject(R.id.tv_address_time)
            private TextView tv_address_time;//城市+时间
            @ViewInject(R.id.tv_browse)
            private TextView tv_browse;//浏览次数
            @ViewInject(R.id.tv_comment_count)
            private TextView tv_comment_count;//评论数量
            @ViewInject(R.id.tv_money)
            private TextView tv_money;//金币
            @ViewInject(R.id.iv_post_type)
            private ImageView iv_post_type;//帖子类型：新帖、精华
        }
    }

    /**
     * Draws each nearby person as an avatar with a level label from around_list, and makes the
     * whole row open that person's profile.
     */
    private class NearAdapter extends BaseAdapter {

        @Override
        public int getCount() {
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
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_community_head, parent, false);
                ViewUtils.inject(holder, convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final Map<String, String> map = around_list.get(position);
            ImageLoader.show(getContext(), map.get("head_pic"), holder.iv_head, R.drawable.ic_default);
            holder.tv_level.setText(map.get("degree"));

            // The listener is set on every bind, so a recycled view always opens the person now
            // shown in it.
            convertView.setOnClickListener(new View.OnClickListener() {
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
            @ViewInject(R.id.tv_level)
            private TextView tv_level;
        }

    }

    /**
     * Adapter for one post's picture grid: it keeps up to a multiple of three pictures and
     * remembers the full count when some are dropped.
     */
    private class ImageAdapter extends BaseAdapter {
        /**
         * Stays 0 when every picture is shown; otherwise it holds the full picture count for the
         * label on the last cell.
         */
        private int total = 0;
        private List<Map<String, String>> list;

        public ImageAdapter(String[] pics) {
            list = new ArrayList<Map<String, String>>();
            if (pics == null) {
                total = 0;
            } else {
                int len = pics.length;
                // The shown count is the length rounded down to a multiple of 3 when there are at
                // least 3 pictures. For 5 pictures, row is 1 and show is 3, and total becomes 5.
                // For 6 pictures, show is 6 and total stays 0. For 2 pictures, row is 0 and show
                // becomes 2.
                int row = len / 3;
                int show = row * 3;
                if (row > 0) {
                    if (len > show) {
                        total = len;
                    }
                } else {
                    show = len;
                }
                Log.i("RRL", "ImageAdapter pics:" + pics + ",show:" + show);
                // Only the first show entries are copied, each with any double quotes removed,
                // into single-key maps under "pic".
                for (int i = 0; i < len; i++) {
                    if (i < show) {
                        Map<String, String> map = new HashMap<String, String>();
                        String img = pics[i];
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
            ViewHolder holder;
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

            // The count label appears only on the last shown cell and only when pictures were
            // dropped, e.g. 共5张 on the third cell. Every other cell hides it explicitly, so a
            // recycled cell does not keep the label.
            if (total == 0) {
                holder.tv_total.setVisibility(View.GONE);
            } else {
                if (total != 0 && position == getCount() - 1) {
                    holder.tv_total.setVisibility(View.VISIBLE);
                    holder.tv_total.setText("共" + total + "张");
                } else {
                    holder.tv_total.setVisibility(View.GONE);
                }
            }

            // The viewer gets the tapped index and the shown list as JSON, so pictures trimmed off
            // the grid are not passed on.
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

        private class ViewHolder {
            @ViewInject(R.id.iv_pic)
            private ImageView iv_pic;
            @ViewInject(R.id.tv_total)
            private TextView tv_total;
        }

    }

}
