/*
 * Shows a community feed made of a row of nearby users and a paged list of posts, both filled from
 * one kind of request. The first load (onHttpRequest), pull-to-refresh and load-more all call
 * post.Index with the fixed "2", the current page and the coordinates from Location.getInstance,
 * and pass this fragment as the callback. onHttpSucceed replaces around_list on every response,
 * and it either replaces or appends post_list depending on page. The field page is therefore the
 * shared state that links each request to how its result is merged. The adapters read these fields
 * on each call, so notifyDataSetChanged also picks up a list that has been reassigned.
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
import com.squareup.okhttp.Response;
import com.ixvonor.nightcolorhouse.R;
import com.ixvonor.nightcolorhouse.bean.Location;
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

public class NewestFgt extends BaseFragment {

    /**
     * The pull-to-refresh container whose refresh and load-more listeners, set in initialize,
     * drive paging.
     */
    @ViewInject(R.id.ptr_sv)
    private PtrScrollView ptr_sv;
    @ViewInject(R.id.llv_near)
    private LinearListView llv_near;
    @ViewInject(R.id.llv_state)
    private LinearListView llv_state;

    private Post post;
    private NearAdapter nearAdapter;
    private CommunityAdapter communityAdapter;
    /**
     * Starts empty, so the post list shows no rows before the first response; a page 1 response
     * replaces it and later pages append to it.
     */
    private List<Map<String, String>> post_list = new ArrayList<>();
    /**
     * Null until the first successful response, then replaced as a whole by every response,
     * including load-more pages.
     */
    private List<Map<String, String>> around_list;

    /**
     * Page number sent with each request, starting at 1. Refresh resets it, load-more increments
     * it before sending, and onHttpSucceed compares it with 1 to choose between replace and
     * append.
     */
    private int page = 1;

    @Override
    protected int setContentLayoutById() {
        return R.layout.fgt_newest;
    }

    @Override
    protected void initialize() {
        super.initialize();

        hideTitleBar();

        post = new Post();
        nearAdapter = new NearAdapter();
        communityAdapter = new CommunityAdapter();
        llv_near.setAdapter(nearAdapter);
        llv_state.setAdapter(communityAdapter);

        llv_state.setOnItemClickListener(new LinearListView.OnItemClickListener() {
            @Override
            public void onItemClick(LinearListView parent, View view, int position, long id) {
                // The position indexes post_list directly because CommunityAdapter.getItem returns
                // null; this holds while the rows shown match post_list.
                Map<String, String> map = post_list.get(position);
                Bundle bundle = new Bundle();
                bundle.putString("post_id", map.get("id"));
                bundle.putString("m_id", map.get("m_id"));
                startActivity(PostDetailAty.class, bundle);
            }
        });

        llv_near.setOnItemClickListener(new LinearListView.OnItemClickListener() {
            @Override
            public void onItemClick(LinearListView parent, View view, int position, long id) {
                Map<String, String> map = around_list.get(position);
                Bundle bundle = new Bundle();
                bundle.putString("to_mid", map.get("m_id"));
                startActivity(PostPersonAty.class, bundle);
            }
        });

        ptr_sv.setOnRefreshListener(new PtrLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PtrLayout ptr) {
                // Reset before the request so that onHttpSucceed treats the reply as page 1 and
                // replaces the post list.
                page = 1;
                Location location = Location.getInstance();
                post.Index(getUserInfo().get("m_id"), "2", page + "", "" + location.getLatitude(), "" + location.getLongitude(), NewestFgt.this);
            }
        });

        ptr_sv.setOnLoadMoreListener(new PtrLayout.OnLoadMoreListener() {
            @Override
            public void onLoadMore(PtrLayout ptr) {
                // Incremented before sending so that the reply is treated as a later page and
                // appended after the existing posts.
                page++;
                Location location = Location.getInstance();
                post.Index(getUserInfo().get("m_id"), "2", page + "", "" + location.getLatitude(), "" + location.getLongitude(), NewestFgt.this);
            }
        });

    }

    @OnClick({ R.id.linlay_near })
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.linlay_near:
                //附近的人
                if (!isLogin()) {
                    startActivity(LoginAty.class, null);
                    return;
                }
                if (!BuyVipAty.isBuyVip(getUserInfo())) {
                    // The listener passed first only closes the dialog, and the one passed second
                    // closes it and opens BuyVipAty. Either way the method returns, so
                    // NearPeopleAty is not opened for a user who is not a VIP.
                    DialogUtils.showDialog(getActivity(), "您还不是VIP会员，是否开通VIP会员？", "取消", "开通", new DialogUtils.OnCancelListener() {
                        @Override
                        public void onCancel(Dialog dialog, View view) {
                            if (dialog != null) dialog.dismiss();
                        }
                    }, new DialogUtils.OnDismissListener() {
                        @Override
                        public void onDismiss(Dialog dialog, View view) {
                            if (dialog != null) dialog.dismiss();
                            startActivity(BuyVipAty.class, null);
                        }
                    });
                    return;
                }
                startActivity(NearPeopleAty.class, null);
                break;
            default: break;
        }
    }

    @Override
    protected void onHttpRequest() {
        super.onHttpRequest();
        // The CONTENT loading mode covers the initial load; the request uses whatever page
        // currently holds, which is 1 on first entry.
        showLoadingDialog(LoadingMode.CONTENT);
        Location location = Location.getInstance();
        post.Index(getUserInfo().get("m_id"), "2", page + "", "" + location.getLatitude(), "" + location.getLongitude(), this);
    }

    @Override
    public void onHttpSucceed(Response response, String result) {
        super.onHttpSucceed(response, result);
        // Requires the reply to be a JSON object carrying code, message and data. The code is
        // compared as the string "200", so a missing code field throws here.
        Map<String, String> main = JsonUtils.parseJSONObjectToMap(result);
        String code = main.get("code");
        String message = main.get("message");
        if(code.equals("200")){
            Map<String, String> data = JsonUtils.parseJSONObjectToMap(main.get("data"));
            // Each response overwrites the nearby list, even on load-more; for example, a page 3
            // reply shows only page 3's around_list.
            around_list = JsonUtils.parseJSONArrayToMapList(data.get("around_list"));
            nearAdapter.notifyDataSetChanged();
            // On page 1 a fresh list is assigned, which drops earlier posts. Other pages addAll
            // onto the existing list, which keeps the order of arrival.
            if (page == 1) {
                post_list = JsonUtils.parseJSONArrayToMapList(data.get("post_list"));
            } else {
                post_list.addAll(JsonUtils.parseJSONArrayToMapList(data.get("post_list")));
            }
            communityAdapter.notifyDataSetChanged();
        } else {
            // On any other code both lists stay as they were and only the server message is shown.
            showToast(message);
        }
        // Called after both branches so that the refresh or load-more indicator finishes whether
        // or not the code was 200.
        ptr_sv.onCompletedSucceed();
    }

    /**
     * Backs one post's picture grid: it holds one {"pic": url} map per shown picture, plus a total
     * used to label the last cell.
     */
    private class ImageAdapter extends BaseAdapter {
        private List<Map<String, String>> list;
        /**
         * Zero means no label is shown; otherwise it holds the full number of pictures, including
         * those that were cut off.
         */
        private int total = 0;

        public ImageAdapter(String[] pics) {
            list = new ArrayList<>();
            if (pics == null) {
                total = 0;
            } else {
                int len = pics.length;
                // Example: 5 pictures give row 1, whole 3 and show 3, so total becomes 5. Two
                // pictures give row 0, so both are shown and total stays 0. Six pictures give show
                // 6, which is not less than len, so total stays 0.
                int row = len / 3;
                int whole = row * 3;
                int show = row > 0 ? whole : len;
                // Only whole rows of three are shown; when pictures are cut off, total labels the
                // last cell with the full count.
                if (len > show) {
                    total = len;
                }
                Log.i("RRL", "ImageAdapter pics:" + pics + ",show:" + show);
                for (int i = 0; i < show; i++) {
                    Map<String, String> map = new HashMap<String, String>();
                    String img = pics[i];
                    // Entries split from JSON array text still carry their quotes, for example
                    // "a.jpg" with quotes, so the quotes are removed before the value is used as
                    // an image URL.
                    if (img.contains("\"")) {
                        img = img.replace("\"", "");
                    }
                    map.put("pic", img);
                    list.add(map);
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

            // Only the last cell shows the label. With 5 pictures the grid has 3 cells and cell 2
            // shows the count 5; every other cell is set to GONE, so recycled cells lose an
            // earlier label.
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
                    bundle.putInt("position", position);
                    // The viewer receives the tapped position and only the shown pictures,
                    // serialized back to JSON; for 5 pictures it gets the first 3.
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

            // Declared final so that the click listeners below can read this post's fields.
            final Map<String, String> map = post_list.get(position);

            ImageLoader.show(getContext(), map.get("head_pic"), holder.iv_head, R.drawable.ic_default);

            DecimalFormat formater = new DecimalFormat("00");
            // Pads the age to two digits, so 7 becomes "07" and 25 stays "25". A missing or
            // non-integer age makes Integer.parseInt throw.
            holder.tv_sex_age.setText(formater.format(Integer.parseInt(map.get("age"))));
            holder.tv_nickname.setText(map.get("nickname"));
            String sex = map.get("sex");
            // The values "1" and "2" each select their own background, and any other value selects
            // the unknown one; a missing sex field throws here.
            if (sex.equals("1")) {
                holder.tv_sex_age.setBackgroundResource(R.drawable.ic_shequ_nan_no_padding);
            } else if (sex.equals("2")) {
                holder.tv_sex_age.setBackgroundResource(R.drawable.ic_shequ_nv_no_padding);
            } else {
                holder.tv_sex_age.setBackgroundResource(R.drawable.ic_sex_unknow);
            }

            holder.tv_level.setText(map.get("degree"));
            holder.tv_sign.setText(map.get("title"));
            // The post content is treated as HTML, so its markup is rendered rather than shown as
            // text.
            holder.tv_content.setText(Html.fromHtml(map.get("content")));
            String picNum = map.get("pic_num");
            String video = map.get("video");
            // A video value that is empty or has no "http" in it is treated as a picture post. For
            // example, "" shows the picture grid, and a full http address shows the video cover.
            if (video.length() == 0 || !video.contains("http")) {
                holder.mgv_pic.setVisibility(View.VISIBLE);
                holder.framlay_video.setVisibility(View.GONE);
                String pics = map.get("pic");
                // Removes the array brackets, so ["a.jpg","b.jpg"] becomes "a.jpg","b.jpg".
                // Splitting on commas then gives two quoted entries that ImageAdapter unquotes. A
                // new ImageAdapter is made on each bind.
                if (pics.contains("[")) {
                    pics = pics.replace("[", "");
                }
                if (pics.contains("]")) {
                    pics = pics.replace("]", "");
                }
                // With no pictures the grid is hidden, so a recycled row shows no earlier post's
                // pictures.
                if (pics.length() != 0) {
                    holder.mgv_pic.setAdapter(new ImageAdapter(pics.split(",")));
                } else {
                    holder.mgv_pic.setVisibility(View.GONE);
                }
            } else {
                //播放视频
                holder.mgv_pic.setVisibility(View.GONE);
                holder.framlay_video.setVisibility(View.VISIBLE);
                // In the video branch the whole stripped pic string becomes a single cover URL, so
                // it is expected to hold at most one entry.
                String pics = map.get("pic");
                if (pics.contains("[")) {
                    pics = pics.replace("[", "");
                }
                if (pics.contains("]")) {
                    pics = pics.replace("]", "");
                }
                if (pics.contains("\"")) {
                    pics = pics.replace("\"", "");
                }
                ImageLoader.show(getContext(), pics, holder.iv_video, R.drawable.ic_default);

                // Tapping the play icon opens VideoPayAty with the raw video value as the path.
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
            // Joins the province, the city and the relative time returned by
            // DateUtils.showTimeBefore for create_time.
            holder.tv_address_time.setText(map.get("province_name") + "-" + map.get("city_name") + "  " + DateUtils.showTimeBefore(map.get("create_time")));
            holder.tv_browse.setText(map.get("view"));
            holder.tv_comment_count.setText(map.get("comment_num"));
            holder.tv_money.setText(map.get("send_num"));

            // A recommended post gets its badge no matter how new it is; is_recommend must be
            // present or this comparison throws.
            if (map.get("is_recommend").equals("1")) {
                holder.iv_post_type.setVisibility(View.VISIBLE);
                holder.iv_post_type.setImageResource(R.drawable.ic_shehui_jinghua);
            } else {
                // The newness badge depends on the displayed address-time text containing 分钟, so
                // it follows the format of DateUtils.showTimeBefore. INVISIBLE keeps the badge's
                // space in the row, where GONE would remove it.
                if (holder.tv_address_time.getText().toString().contains("分钟")) {
                    holder.iv_post_type.setVisibility(View.VISIBLE);
                    holder.iv_post_type.setImageResource(R.drawable.ic_tiezi_xin);
                } else {
                    holder.iv_post_type.setVisibility(View.INVISIBLE);
                }
            }

            // Tapping the avatar opens the author's page with the same to_mid bundle that the
            // nearby list uses.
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
     * Backs the nearby-users row from around_list, showing each user's avatar and degree.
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

            // Declared final so that the row's click listener can read this user's m_id.
            final Map<String, String> map = around_list.get(position);

            String head_pic = map.get("head_pic");
            ImageLoader.show(getContext(), head_pic, holder.iv_head, R.drawable.ic_default);
            holder.tv_level.setText(map.get("degree"));

            // Opens the same person page with the same bundle as the llv_near item listener set in
            // initialize.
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
}
