/*
 * Shows one group-buy product's details in a fragment, reading the activity id `g_b_id` from the
 * host activity's intent. A reply can arrive as a JSON string handed to onTransmitParameter. If
 * the view isn't built yet, that string is only stored in `result` and replayed by onHttpRequest.
 * A pull-to-refresh sends a new groupBuyInfo request whose reply lands in onHttpSucceed, which
 * fills the same views from the same fields. The parsed lists (gallery, comments, parameters) and
 * ids are kept in fields, so the banner holder, the adapters and the click handlers read whatever
 * the latest reply stored.
 */
package com.ixvonor.nightcolorhouse.good;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.annotation.OnClick;
import com.android.annotation.ViewInject;
import com.android.annotation.ViewUtils;
import com.android.app.BaseFragment;
import com.android.net.JsonUtils;
import com.android.utils.ListUtils;
import com.android.widget.MeasureGridView;
import com.android.widget.banner.ConvenientBanner;
import com.android.widget.banner.holder.CBViewHolderCreator;
import com.android.widget.banner.holder.Holder;
import com.android.widget.banner.listener.OnItemClickListener;
import com.android.widget.listview.LinearListView;
import com.android.widget.refresh.PtrLayout;
import com.android.widget.refresh.PtrScrollView;
import com.squareup.okhttp.Response;
import com.squareup.picasso.Picasso;
import com.ixvonor.nightcolorhouse.R;
import com.ixvonor.nightcolorhouse.community.ShowPigImageAty;
import com.ixvonor.nightcolorhouse.ease.BaseEaseUI;
import com.ixvonor.nightcolorhouse.http.GroupBuy;
import com.ixvonor.nightcolorhouse.utils.DateUtils;
import com.ixvonor.nightcolorhouse.utils.DialogUtils;
import com.ixvonor.nightcolorhouse.utils.ImageLoader;
import com.ixvonor.nightcolorhouse.utils.WebUtils;
import com.ixvonor.nightcolorhouse.video.VideoPayAty;

import java.util.List;
import java.util.Map;

/**
 * Implements the banner's item-click interface, so taps on a carousel page come back to
 * onItemClick at the bottom of the class.
 */
public class GroupBuyGoodFgt extends BaseFragment implements OnItemClickListener {
    @ViewInject(R.id.linlay_title)
    private LinearLayout linlay_title;
    @ViewInject(R.id.framlay_video)
    private FrameLayout framlay_video;
    @ViewInject(R.id.banner)
    private ConvenientBanner banner;
    @ViewInject(R.id.tv_name)
    private TextView tv_name;//商品名称
    @ViewInject(R.id.tv_location)
    private TextView tv_location;
    @ViewInject(R.id.tv_group_price)
    private TextView tv_group_price;//活动价格
    @ViewInject(R.id.tv_old_price)
    private TextView tv_old_price;//原价
    @ViewInject(R.id.tv_count)
    private TextView tv_count;//剩余件数
    @ViewInject(R.id.tv_time)
    private TextView tv_time;//结束时间
    @ViewInject(R.id.progressbar)
    private ProgressBar progressbar; //进度条

    @ViewInject(R.id.tv_send_time)
    private TextView tv_send_time;
    @ViewInject(R.id.tv_address_target)
    private TextView tv_address_target;
    @ViewInject(R.id.tv_sale_total)
    private TextView tv_sale_total;//销量
    @ViewInject(R.id.tv_contain_send)
    private TextView tv_contain_send;//配送费
    @ViewInject(R.id.tv_good_id_num)
    private TextView tv_good_id_num;//货号
    @ViewInject(R.id.tv_integration)
    private TextView tv_integration;//积分
    @ViewInject(R.id.tv_phone)
    private TextView tv_phone;
    @ViewInject(R.id.tv_sms)
    private TextView tv_sms;

    @ViewInject(R.id.tv_comment_num)
    private TextView tv_comment_num;
    private CommentAdapter commentAdapter;

    @ViewInject(R.id.view_comment_divider)
    private View view_comment_divider;

    @ViewInject(R.id.lv_comment)
    private LinearListView lv_comment;

    //参加团购活动ID
    private String g_b_id;

    /**
     * Request helper created in initialize; the refresh listener calls it with this fragment as
     * the callback, so its replies reach onHttpSucceed or onHttpFailure.
     */
    private GroupBuy groupBuy;

    //产品视频
    private String movie_link;

    //banner轮播图
    private List<Map<String, String>> goods_gallery;

    //商品参数
    private List<Map<String, String>> product_param;

    //商品评论
    private List<Map<String, String>> comment_list;

    @ViewInject(R.id.webview)
    private WebView webview;

    //商品id
    private String goods_id;



    @ViewInject(R.id.ptr_sv)
    private PtrScrollView ptr_sv;

    //客服账号Id
    private String service_account;
    //客服头像
    private String service_head_pic;

    /**
     * Last string handed to onTransmitParameter. onHttpSucceed's parameter of the same name
     * shadows it, so refresh replies never change it, and a replay always redraws the handed-in
     * reply.
     */
    private String result;

    public GroupBuyGoodFgt() {
    }

    @Override
    protected int setContentLayoutById() {
        return R.layout.fgt_group_buy_good;
    }

    @Override
    protected void initialize() {
        hideTitleBar();
        // Paint.setFlags replaces the whole flag set, so after this call the old-price paint
        // carries only the strike-through flag.
        tv_old_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

        // Read once here. It stays null if the host intent has no such extra, and every refresh
        // request reuses it.
        g_b_id = getActivity().getIntent().getStringExtra("g_b_id");

        groupBuy = new GroupBuy();

        commentAdapter = new CommentAdapter();
        lv_comment.setAdapter(commentAdapter);

        view_comment_divider.setVisibility(View.GONE);

        // Each pull asks the server again for this activity and the current user's "m_id"; the
        // pull indicator is ended in onHttpSucceed or onHttpFailure.
        ptr_sv.setOnRefreshListener(new PtrLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PtrLayout ptrLayout) {
                groupBuy.groupBuyInfo(g_b_id, getUserInfo().get("m_id"), GroupBuyGoodFgt.this);
            }
        });
    }

    @Override
    protected void onHttpRequest() {
        super.onHttpRequest();
        if (result != null) {
            onTransmitParameter(result);
        }
    }

    @Override
    public void onTransmitParameter(Object parameter) {
        super.onTransmitParameter(parameter);
        if (parameter != null) {
            this.result = (String) parameter;
            // Before the view is made the reply is only kept; onHttpRequest draws it then.
            if (getView() == null) {
                return;
            }

            //读取数据、填充
            Map<String, String> map_result = JsonUtils.parseJSONObjectToMap(result);
            String code = map_result.get("code");
            String message = map_result.get("message");

            // The code is compared as the string "200". A reply without a "code" key makes `code`
            // null, and equals then throws.
            if (code.equals("200")) {
                Map<String, String> data = JsonUtils.parseJSONObjectToMap(map_result.get("data"));

                goods_id = data.get("goods_id");

                //商品视频
                movie_link = data.get("movie_link");
                // A non-empty link shows the video frame and an empty one hides it. When the key
                // is absent, the visibility stays as it was.
                if (framlay_video != null && movie_link != null) {
                    framlay_video.setVisibility(movie_link.length() == 0 ? View.GONE : View.VISIBLE);
                }
                //轮播图
                goods_gallery = JsonUtils.parseJSONArrayToMapList(data.get("goods_gallery"));
                // Each page is drawn by a BannerHolder, the two drawables serve as unselected and
                // selected dots, taps route to onItemClick, and pages turn every 5000 ms.
                banner.setPages(new CBViewHolderCreator<BannerHolder>() {

                    @Override
                    public BannerHolder createHolder() {
                        return new BannerHolder();
                    }
                }, goods_gallery).setPageIndicator(new int[]{//自定义Indicator
                    R.drawable.shape_circle_alph_white_banner,
                    R.drawable.shape_circle_white_banner
                }).setOnItemClickListener(this).startTurning(5000);

                //客服账号Id
                service_account = data.get("service_account");
                //客服头像
                service_head_pic = data.get("service_head_pic");
                // Stores the service account's avatar and display name through the chat helper, so
                // chat screens can show that name and picture for this account.
                BaseEaseUI.saveEMUserInfo(getActivity(), service_account, service_head_pic, "在线客服");

                //商品名称
                tv_old_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);//原价加删除线
                tv_name.setText(data.get("goods_name"));
                //活动价格
                tv_group_price.setText("¥" + data.get("act_price"));

                //原价
                tv_old_price.setText("¥" + data.get("original_price"));
                //剩余件数
                tv_count.setText("剩余件数：" + data.get("last_num") + "件");
                //结束时间
                DateUtils.showTimeDownByTime(data.get("start_time"), data.get("end_time"), tv_time);
                //进度条
                String act_num = data.get("act_num");
                String last_num = data.get("last_num");

                // Progress is the sold share in percent. For example, act_num 50 and last_num 20
                // gives (50-20)*100/50 = 60. Integer division truncates, act_num "0" throws
                // ArithmeticException, and any non-numeric count throws NumberFormatException.
                int resultProgress = Integer.parseInt(act_num) - Integer.parseInt(last_num);
                progressbar.setProgress(resultProgress * 100 / Integer.parseInt(act_num));

                //配送费
                String delivery_fee = data.get("delivery_fee");

                // Only the exact string "0" shows the free-shipping label; any other text, such as
                // "0.00", is shown as a fee.
                if (delivery_fee.equals("0")) {
                    tv_contain_send.setText("包邮");
                } else {
                    tv_contain_send.setText("配送费：¥" + delivery_fee);
                }

                //销量
                tv_sale_total.setText("销量：" + data.get("sale"));
                //货号
                tv_good_id_num.setText("货号：" + data.get("goods_number"));

                //积分
                tv_integration.setText("购买可获得" + data.get("integral") + "积分");
                tv_phone.setText(data.get("mobile_order"));
                tv_sms.setText(data.get("sms_order"));

                //商品评价总数
                tv_comment_num.setText("商品评价（" + data.get("comment_num") + "）");
                //热门评论
                comment_list = JsonUtils.parseJSONArrayToMapList(data.get("comment_list"));
                // The adapter reads comment_list directly, so replacing the field has no visible
                // effect until this notify call.
                commentAdapter.notifyDataSetChanged();

                //商品参数
                product_param = JsonUtils.parseJSONArrayToMapList(data.get("product_param"));
                String goods_detail = data.get("goods_detail");
                // The detail HTML goes into the web view through WebUtils; the parameter list is
                // kept only for the dialog opened from onClick.
                WebUtils.loadWebData(webview, goods_detail);

            } else {
                // Any code other than "200" only shows the server's message, and every field and
                // view keeps its earlier value.
                showToast(message);
            }

        }
    }

    /**
     * Binds the listed ids to this handler; ids with no case in the switch fall through and do
     * nothing.
     */
    @OnClick({R.id.unused_00ac, R.id.linlay_product_info, R.id.tv_look_all_comment, R.id.unused_027a, R.id.framlay_video})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.framlay_video:
                Bundle bundle = new Bundle();
                // movie_link is null until a handed-in reply has been drawn, because the refresh
                // path never sets it.
                bundle.putString("path", movie_link);
                startActivity(VideoPayAty.class, bundle);
                break;
            case R.id.linlay_product_info:
                //商品参数
                DialogUtils.showProductParameterDialog(getContext(), product_param);
                break;
            case R.id.tv_look_all_comment:
                Bundle bundle2=new Bundle();
                // goods_id comes from whichever reply was drawn last, so it is null if no reply
                // has been shown yet.
                bundle2.putString("goods_id",goods_id);
                startActivity(AllCommentAty.class,bundle2);
                break;

        }
    }

    @Override
    public void onHttpSucceed(Response response, String result) {
        super.onHttpSucceed(response, result);

        String url = response.request().urlString();
        Map<String, String> map_result = JsonUtils.parseJSONObjectToMap(result);
        String code = map_result.get("code");
        String message = map_result.get("message");

        if (code.equals("200")) {
            Map<String, String> data = JsonUtils.parseJSONObjectToMap(map_result.get("data"));
            // Only groupBuyInfo replies are drawn; a success reply from any other URL just ends
            // the refresh.
            if (url.contains("groupBuyInfo")) {//进入团购商品详情
                goods_id = data.get("goods_id");
                //轮播图
                goods_gallery = JsonUtils.parseJSONArrayToMapList(data.get("goods_gallery"));
                banner.setPages(new CBViewHolderCreator<BannerHolder>() {

                    @Override
                    public BannerHolder createHolder() {
                        return new BannerHolder();
                    }
                }, goods_gallery).setPageIndicator(new int[]{//自定义Indicator
                    R.drawable.shape_circle_alph_white_banner,
                    R.drawable.shape_circle_white_banner
                }).setOnItemClickListener(this).startTurning(5000);

                //客服账号Id
                service_account = data.get("service_account");
                //客服头像
                service_head_pic = data.get("service_head_pic");
                BaseEaseUI.saveEMUserInfo(getActivity(), service_account, service_head_pic, "在线客服");

                //商品名称
                tv_old_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);//原价加删除线
                tv_name.setText(data.get("goods_name"));
                //活动价格
                tv_group_price.setText("¥" + data.get("act_price"));

                //原价
                tv_old_price.setText("¥" + data.get("original_price"));
                //剩余件数
                tv_count.setText("剩余件数：" + data.get("last_num") + "件");
                //结束时间
                DateUtils.showTimeDownByTime(data.get("start_time"), data.get("end_time"), tv_time);
                //进度条
                String act_num = data.get("act_num");
                String last_num = data.get("last_num");

                int resultProgress = Integer.parseInt(act_num) - Integer.parseInt(last_num);
                // Same percentage as above, with the same truncation and the same exceptions on a
                // zero or non-numeric count.
                progressbar.setProgress(resultProgress * 100 / Integer.parseInt(act_num));

                //配送费
                String delivery_fee = data.get("delivery_fee");

                if (delivery_fee.equals("0")) {
                    tv_contain_send.setText("包邮");
                } else {
                    tv_contain_send.setText("配送费：¥" + delivery_fee);
                }

                //销量
                tv_sale_total.setText("销量：" + data.get("sale"));
                //货号
                tv_good_id_num.setText("货号：" + data.get("goods_number"));

                //积分
                tv_integration.setText("购买可获得" + data.get("integral") + "积分");
                tv_phone.setText(data.get("mobile_order"));
                tv_sms.setText(data.get("sms_order"));

                //商品评价总数
                tv_comment_num.setText("商品评价（" + data.get("comment_num") + "）");
                //热门评论
                comment_list = JsonUtils.parseJSONArrayToMapList(data.get("comment_list"));
                commentAdapter.notifyDataSetChanged();

                //商品参数
                product_param = JsonUtils.parseJSONArrayToMapList(data.get("product_param"));
                String goods_detail = data.get("goods_detail");
                WebUtils.loadWebData(webview, goods_detail);
            }
        } else {
            showToast(message);
        }
        // Reached after the toast as well, so the pull indicator stops even when the server
        // reports an error.
        ptr_sv.onCompletedSucceed();
    }

    /** A failed refresh is reported as the base reports it, and the pull ends. */
    @Override
    public void onHttpFailure(com.squareup.okhttp.Request request, String exception) {
        super.onHttpFailure(request, exception);
        ptr_sv.onCompletedSucceed();
    }

    /**
     * Comment rows are built straight from the comment_list field by position, which is why
     * getItem returns null and getItemId returns 0.
     */
    private class CommentAdapter extends BaseAdapter {

        @Override
        public int getCount() {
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
            // A row is inflated and its holder injected only when there is no recycled view;
            // recycled rows reuse the holder stored in the tag.
            if (view == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(getActivity()).inflate(R.layout.item_good_detail_comment, viewGroup, false);
                ViewUtils.inject(holder, view);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            Map<String, String> map = comment_list.get(position);
            //头像
            ImageLoader.show(getContext(), map.get("head_pic"), holder.iv_head, R.drawable.ic_default);
            //昵称
            holder.tv_nickname.setText(map.get("nickname"));
            //vip等级
            if (map.get("degree") != null) {
                holder.tv_level.setText(map.get("degree"));
            }

            //地址
            holder.tv_location.setText(map.get("province_name") + "-" + map.get("city_name"));
            //评论星级
            holder.rating_bar.setProgress(Integer.parseInt(map.get("com_score")));
            //评论内容
            holder.tv_comment_content.setText(map.get("com_content"));
            //评论图片
            List<Map<String, String>> com_picture = JsonUtils.parseJSONArrayToMapList(map.get("com_picture"));
            // Each bind parses that comment's picture array and gives the grid a fresh adapter
            // holding that list.
            holder.mgv_comment_img.setAdapter(new CommentImageAdapter(com_picture));


            // Tapping a comment row only writes the position to the log.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.i("RRL", "position:" + position);
                }
            });
            return view;
        }

        private class ViewHolder {
            @ViewInject(R.id.iv_head)
            private ImageView iv_head;
            //昵称
            @ViewInject(R.id.tv_nickname)
            private TextView tv_nickname;
            //vip等级
            @ViewInject(R.id.tv_level)
            private TextView tv_level;
            //地址
            @ViewInject(R.id.tv_location)
            private TextView tv_location;
            //评论星级
            @ViewInject(R.id.rating_bar)
            private RatingBar rating_bar;
            //评论内容
            @ViewInject(R.id.tv_comment_content)
            private TextView tv_comment_content;
            //评论图片
            @ViewInject(R.id.mgv_comment_img)
            private MeasureGridView mgv_comment_img;
            @ViewInject(R.id.divider)
            private View divider;
        }
    }

    /**
     * Shows one comment's pictures from the list passed in at construction; the list is not
     * changed afterwards.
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

            // Each cell loads the entry's "path" and uses the default drawable as a placeholder.
            ImageLoader.show(getContext(), map.get("path"), holder.iv_img, R.drawable.ic_default);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.i("RRL", "position:" + position);
                    Bundle bundle = new Bundle();
                    // The viewer gets the whole picture list as JSON plus the tapped index, so it
                    // can open at that picture and page through the rest.
                    bundle.putString("pics", JsonUtils.parseMapListToJson(com_picture));
                    bundle.putInt("position", position);
                    startActivity(ShowPigImageAty.class, bundle);
                }
            });
            return view;
        }

        private class ViewHolder {
            @ViewInject(R.id.iv_img)
            private ImageView iv_img;
        }
    }

    /**
     * Owns one ImageView per banner page. UpdateUI ignores its data argument and reads
     * goods_gallery by position, so the field must hold the same list that was passed to setPages.
     */
    public class BannerHolder implements Holder<Map<String, String>> {
        private ImageView imageView;

        @Override
        public View createView(Context context) {
            //用代码创建翻页用的图片控件
            imageView = new ImageView(context);
            // FIT_XY stretches the image to the page bounds; the default drawable shows until the
            // load in UpdateUI finishes.
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setImageResource(R.drawable.ic_default);
            return imageView;
        }

        @Override
        public void UpdateUI(Context context, int position, Map<String, String> data) {
            // Picasso loads the page's "path" into this holder's view and falls back to the wide
            // default drawable if the load fails.
            Picasso.with(GroupBuyGoodFgt.this.getActivity())
                    .load(goods_gallery.get(position).get("path"))
                    .error(R.drawable.ic_default_width)
                    .into(imageView);
        }
    }

    @Override
    public void onItemClick(int position) {
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        bundle.putString("pics", JsonUtils.parseMapListToJson(goods_gallery));
        startActivity(ShowPigImageAty.class, bundle);
    }
}
