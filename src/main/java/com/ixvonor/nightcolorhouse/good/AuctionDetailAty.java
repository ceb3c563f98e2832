/*
 * Shows one auction item and lets the user bid on it. The auction id comes from the launching
 * Intent, and Auction.auctionInfo loads the item; onHttpSucceed routes each response by its URL.
 * An "auctionInfo" response fills the banner, share data, cart badge, price fields and bid log. An
 * "offer" response either asks the user to pay a deposit or reloads the auction. The banner and
 * the image viewer both read goods_gallery, and the bid-log adapter reads auction_log, so a reload
 * replaces both.
 */
package com.ixvonor.nightcolorhouse.good;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.annotation.OnClick;
import com.android.annotation.ViewInject;
import com.android.annotation.ViewUtils;
import com.android.app.LoadingMode;
import com.android.net.JsonUtils;
import com.android.utils.ListUtils;
import com.android.widget.banner.ConvenientBanner;
import com.android.widget.banner.holder.CBViewHolderCreator;
import com.android.widget.banner.holder.Holder;
import com.android.widget.banner.listener.OnItemClickListener;
import com.android.widget.listview.LinearListView;
import com.android.widget.refresh.PtrScrollView;
import com.squareup.okhttp.Response;
import com.squareup.picasso.Picasso;
import com.ixvonor.nightcolorhouse.BaseAty;
import com.ixvonor.nightcolorhouse.R;
import com.ixvonor.nightcolorhouse.community.ShowPigImageAty;
import com.ixvonor.nightcolorhouse.ease.BaseEaseUI;
import com.ixvonor.nightcolorhouse.http.Auction;
import com.ixvonor.nightcolorhouse.main.LoginAty;
import com.ixvonor.nightcolorhouse.mine.order.PayAty;
import com.ixvonor.nightcolorhouse.utils.DateUtils;
import com.ixvonor.nightcolorhouse.utils.DialogUtils;
import com.ixvonor.nightcolorhouse.utils.PopWindowUtils;
import com.ixvonor.nightcolorhouse.utils.StatusBarUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 拍卖详情
 *
 */
public class AuctionDetailAty extends BaseAty implements OnItemClickListener {
    @ViewInject(R.id.linlay_title)
    private LinearLayout linlay_title;
    @ViewInject(R.id.ptrsv)
    private PtrScrollView ptrsv;
    @ViewInject(R.id.banner)
    private ConvenientBanner banner;// 顶部广告栏
    @ViewInject(R.id.lv_comment)
    private LinearListView lv_comment;
    @ViewInject(R.id.tv_good_name)
    private TextView tv_good_name;
    @ViewInject(R.id.tv_start_aucation_price)
    private TextView tv_start_aucation_price;
    @ViewInject(R.id.tv_old_price)
    private TextView tv_old_price;
    @ViewInject(R.id.tv_now_price)
    private TextView tv_now_price;
    @ViewInject(R.id.tv_start_end_date)
    private TextView tv_start_end_date;
    @ViewInject(R.id.tv_add_price_progress)
    private TextView tv_add_price_progress;
    @ViewInject(R.id.tv_safe_money)
    private TextView tv_safe_money;
    @ViewInject(R.id.tv_good_id_num)
    private TextView tv_good_id_num;
    @ViewInject(R.id.tv_end_day)
    private TextView tv_end_day;
    @ViewInject(R.id.tv_activity_pro)
    private TextView tv_activity_pro;
    @ViewInject(R.id.tv_cart_num)
    private TextView tv_cart_num;
    @ViewInject(R.id.iv_menu)
    private ImageView iv_menu;
    /**
     * Feeds lv_comment with one row per entry in auction_log; it must be refreshed after
     * auction_log is reassigned.
     */
    private AucationAdapter aucationAdapter;

    private Auction auction;
    /**
     * Read from the Intent extra "auc_id" before each load, then reused for bidding and for the
     * reload after a bid.
     */
    private String auc_id;

    /**
     * Holds the keys title, content, pic and url for the top-right menu popup; it stays empty
     * until the first successful auctionInfo response.
     */
    private Map<String, String> shareInfo;
    private List<Map<String, String>> goods_gallery;// 商品轮播图
    /**
     * Null until an auctionInfo response arrives, so the menu gets a null service account if it is
     * opened before loading finishes.
     */
    private String service_account, service_head_pic;
    private List<Map<String, String>> auction_log;
    /**
     * False only for the first onResume, so the first resume does not send a second auctionInfo
     * request; every later resume sends one.
     */
    private boolean isOnResume;

    @Override
    protected int setContentLayoutById() {
        return R.layout.aty_auction_detail;
    }

    @Override
    protected void initialize() {
        hideTitleBar();
        StatusBarUtils.setStatusBarTranslucent(this, linlay_title);
        StatusBarUtils.setStatusBarFontColor(this, true);

        // One Auction instance sends all requests from this screen, with this activity as the
        // receiver of the responses.
        auction = new Auction();

        shareInfo = new HashMap<>();
        aucationAdapter = new AucationAdapter();
        lv_comment.setAdapter(aucationAdapter);
    }

    @OnClick({R.id.imgv_back, R.id.framlay_cart, R.id.iv_menu, R.id.btn_buy})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgv_back:
                //返回
                AuctionDetailAty.this.finish();
                break;
            case R.id.framlay_cart:
                //购物车
                if (!isLogin()) {
                    // Users who are not logged in go to the login screen and never reach the cart.
                    startActivity(LoginAty.class, null);
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putString("isShowTitle", "0");
                startActivity(CartAty.class, bundle);
                break;
            case R.id.iv_menu:
                //右上角菜单
                PopWindowUtils.showPopWindowGoodTopRightMenu(this, iv_menu, service_account, shareInfo);
                break;
            case R.id.btn_buy:
                //出价
                if (!isLogin()) {
                    startActivity(LoginAty.class, null);
                    return;
                }
                // The dialog gets the auction id and this activity as its callback, so the bid
                // result comes back to onHttpSucceed under an "offer" URL.
                DialogUtils.showBlackAuctionPriceDialog(this, auc_id, this);
                break;
        }
    }

    /**
     * Uses the dialog loading mode, unlike the CONTENT mode used for the first load.
     */
    public void showLoading() {
        showLoadingDialog(LoadingMode.DIALOG);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Restarts banner paging every 5000 ms on each resume; onStop pauses it again.
        banner.startTurning(5000);

        // Returning to this screen, for example after paying a deposit, reloads the prices and bid
        // log.
        if (isOnResume) {
            auc_id = getIntent().getStringExtra("auc_id"); // 拍卖id
            auction.auctionInfo(auc_id, getUserInfo().get("m_id"), this);
        }

        isOnResume = true;
    }

    @Override
    public void onStop() {
        super.onStop();

        // 停止翻页
        banner.stopTurning();
    }

    @Override
    protected void onHttpRequest() {
        super.onHttpRequest();
        // The first load reads the id here and shows a content-area loading state instead of a
        // dialog.
        auc_id = getIntent().getStringExtra("auc_id"); // 拍卖id

        showLoadingDialog(LoadingMode.CONTENT);
        auction.auctionInfo(auc_id, getUserInfo().get("m_id"), this);
    }

    @Override
    public void onHttpSucceed(Response response, String result) {
        super.onHttpSucceed(response, result);
        // Both request kinds share this handler, so the request URL is the only way to tell them
        // apart.
        String url = response.request().urlString();
        Map<String, String> map = JsonUtils.parseJSONObjectToMap(result);
        String code = map.get("code");
        String message = map.get("message");
        // Only code "200" is handled; any other code just shows the server's message.
        if (code.equals("200")) {
            Map<String, String> dataMap = JsonUtils.parseJSONObjectToMap(map.get("data"));

            if (url.contains("auctionInfo")) {
                goods_gallery = JsonUtils.parseJSONArrayToMapList(dataMap.get("goods_gallery"));
                //分享
                shareInfo.put("title", dataMap.get("goods_name"));
                shareInfo.put("content", dataMap.get("goods_brief"));
                goods_gallery = JsonUtils.parseJSONArrayToMapList(dataMap.get("goods_gallery")); // 拍卖商品轮播图
                // The share picture is the first gallery image; an empty gallery shares none.
                shareInfo.put("pic", goods_gallery.isEmpty() ? "" : goods_gallery.get(0).get("path"));
                shareInfo.put("url", "");

                // 广告栏
                banner.setPages(new CBViewHolderCreator<BannerHolder>() {

                    @Override
                    public BannerHolder createHolder() {
                        return new BannerHolder();
                    }
                }, goods_gallery)
                        .setPageIndicator(
                                new int[]{R.drawable.shape_circle_alph_white_banner,
                                        R.drawable.shape_circle_white_banner})
                        .setOnItemClickListener(this)
                        .startTurning(5000);

                // 购物车数量
                if (dataMap.get("cart_num") == null) {
                    tv_cart_num.setVisibility(View.INVISIBLE);
                } else {
                    if (dataMap.get("cart_num").length() == 0 || dataMap.get("cart_num").equals("0")) {
                        tv_cart_num.setVisibility(View.INVISIBLE);
                    } else {
                        tv_cart_num.setVisibility(View.VISIBLE);
                    }
                    tv_cart_num.setText(dataMap.get("cart_num"));
                }

                service_account = dataMap.get("service_account");
                service_head_pic = dataMap.get("service_head_pic");
                //保存环信的Id 昵称  pic
                BaseEaseUI.saveEMUserInfo(this, service_account, service_head_pic, "在线客服");

                tv_good_name.setText(dataMap.get("goods_name"));
                tv_start_aucation_price.setText("¥" + dataMap.get("start_price"));
                tv_old_price.setText("¥" + dataMap.get("original_price"));
                tv_now_price.setText("¥" + dataMap.get("end_price"));
                tv_start_end_date.setText("起止时间：" + dataMap.get("start_time") + "至" + dataMap.get("end_time"));
                tv_add_price_progress.setText("加加幅度：¥" + dataMap.get("amplitude"));
                tv_safe_money.setText("保证金：¥" + dataMap.get("deposit"));
                tv_good_id_num.setText("货号：" + dataMap.get("goods_number"));
                // The countdown into tv_end_day is worked out from the start and end times.
                DateUtils.showTimeDownByY_M_D(dataMap.get("start_time"), dataMap.get("end_time"), tv_end_day);
                tv_activity_pro.setText(dataMap.get("auc_desc"));
                // The adapter reads auction_log directly, so the list must be reassigned before
                // notifyDataSetChanged.
                auction_log = JsonUtils.parseJSONArrayToMapList(dataMap.get("auction_log"));
                aucationAdapter.notifyDataSetChanged();
            } else if (url.contains("offer")) {
                String is_deposit = dataMap.get("is_deposit");
                final String order_id = dataMap.get("order_id");
                final String deposit = dataMap.get("deposit");

                // Only "1" asks for a deposit. Any other value shows the message and reloads the
                // auction, so the new price and bid show.
                if (is_deposit.equals("1")) { // 需要交纳保证金

                    // "放弃" only closes the dialog; "交纳" opens the payment screen.
                    com.android.utils.DialogUtils.showDialog(this, "该需要交纳保证金，是否继续？", "放弃", "交纳",
                            new com.android.utils.DialogUtils.OnCancelListener() {

                                @Override
                                public void onCancel(Dialog dialog, View v) {
                                    dialog.dismiss();
                                }
                            }, new com.android.utils.DialogUtils.OnDismissListener() {

                                // Here the confirm button is passed as the dismiss listener, so
                                // "交纳" leads to payment. Type "2" with the deposit as the price
                                // to pay tells PayAty this is a deposit payment.
                                @Override
                                public void onDismiss(Dialog dialog, View v) {
                                    dialog.dismiss();
                                    Bundle bundle = new Bundle();
                                    bundle.putString("type", "2");
                                    bundle.putString("order_id", order_id);
                                    bundle.putString("order_price", deposit);
                                    bundle.putString("deposit", deposit);
                                    startActivity(PayAty.class, bundle);
                                }
                            });

                } else {
                    showToast(message);
                    // Uses the saved auc_id, so this reload shows the same auction.
                    auction.auctionInfo(auc_id, getUserInfo().get("m_id"), this);
                }
            }
        } else {
            showToast(message);
        }
    }

    /**
     * Passes the tapped page index and the whole gallery as a JSON string, so the viewer can open
     * on the same picture.
     */
    @Override
    public void onItemClick(int position) {
        //查看大图
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        bundle.putString("pics", JsonUtils.parseMapListToJson(goods_gallery));
        startActivity(ShowPigImageAty.class, bundle);
    }

    /**
     * Builds one banner page. It draws the picture at the page's index in goods_gallery, not from
     * the data argument.
     */
    public class BannerHolder implements Holder<Map<String, String>> {
        private ImageView imageView;

        @Override
        public View createView(Context context) {
            // Shows the default picture until Picasso finishes loading; a failed load shows
            // ic_default_width instead.
            imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setImageResource(R.drawable.ic_default);
            return imageView;
        }

        @Override
        public void UpdateUI(Context context, int position, Map<String, String> data) {
            Picasso.with(AuctionDetailAty.this).load(goods_gallery.get(position).get("path")).error(R.drawable.ic_default_width).into(imageView);
        }
    }

    /**
     * A view-holder adapter over auction_log. getItem and getItemId return fixed values, so rows
     * are built only from auction_log by position.
     */
    private class AucationAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The row count comes from auction_log through ListUtils.getSize.
            return ListUtils.getSize(auction_log);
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
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(AuctionDetailAty.this).inflate(R.layout.item_aution_out_money, parent, false);
                ViewUtils.inject(viewHolder, convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Each row reads its bid straight from auction_log by position.
            Map<String, String> map = auction_log.get(position);
            // 昵称，出价，出价时间，出价状态（1=等待结果，2=已被淘汰，3=拍卖中标）
            viewHolder.tv_account.setText(map.get("nickname"));
            viewHolder.tv_price.setText("¥" + map.get("auc_price"));
            viewHolder.tv_date.setText(DateUtils.showDateY_M_d(map.get("create_time")));

            String status = map.get("status");
            String state = "";
            // Status "2" becomes "已被淘汰". A number outside 1 to 3 leaves the state text empty.
            switch (Integer.parseInt(status)) {
                case 1: // （1=等待结果）
                    state = "等待结果";
                    break;
                case 2: // （2=已被淘汰）
                    state = "已被淘汰";
                    break;
                case 3: // （3=拍卖中标）
                    state = "拍卖中标";
                    break;
            }
            viewHolder.tv_state.setText(state);

            return convertView;
        }

        /**
         * The four fields are filled by ViewUtils.inject from the inflated row, once per new row.
         */
        private class ViewHolder {
            @ViewInject(R.id.tv_account)
            private TextView tv_account;
            @ViewInject(R.id.tv_price)
            private TextView tv_price;
            @ViewInject(R.id.tv_date)
            private TextView tv_date;
            @ViewInject(R.id.tv_state)
            private TextView tv_state;
        }
    }
}
