/*
 * Shows the detail screen for one ordinary product. The goods_id comes from the host activity's
 * intent and is sent through Index.goodsInfo, and the JSON reply fills the gallery banner, price
 * block, delivery and contact rows, first discount package, comments and the HTML detail. A reply
 * reaches the fragment two ways. onTransmitParameter gets it handed in, and onHttpSucceed gets it
 * from a pull-to-refresh request; both parse the same fields in the same order. Parsed lists are
 * kept in fields that the inner adapters and BannerHolder read when they draw, so each list is
 * assigned before notifyDataSetChanged or setPages runs. Buy, combination and comment clicks hand
 * goods_id or the first package to other screens through Bundles.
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
import com.android.widget.banner.listener.OnItemClickListener;
import com.android.widget.listview.LinearListView;
import com.android.widget.refresh.PtrLayout;
import com.android.widget.refresh.PtrScrollView;
import com.squareup.okhttp.Response;
import com.squareup.picasso.Picasso;
import com.ixvonor.nightcolorhouse.R;
import com.ixvonor.nightcolorhouse.cart.ConfirmOrderAty;
import com.ixvonor.nightcolorhouse.community.ShowPigImageAty;
import com.ixvonor.nightcolorhouse.ease.BaseEaseUI;
import com.ixvonor.nightcolorhouse.http.Index;
import com.ixvonor.nightcolorhouse.main.LoginAty;
import com.ixvonor.nightcolorhouse.utils.DialogUtils;
import com.ixvonor.nightcolorhouse.utils.ImageLoader;
import com.ixvonor.nightcolorhouse.utils.WebUtils;
import com.ixvonor.nightcolorhouse.video.VideoPayAty;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 普通商品详情
 */

public class NormalGoodFgt extends BaseFragment implements OnItemClickListener {
    @ViewInject(R.id.banner)
    private ConvenientBanner banner;
    @ViewInject(R.id.linlay_title)
    private LinearLayout linlay_title;
    @ViewInject(R.id.ptrsv)
    private PtrScrollView ptrsv;
    @ViewInject(R.id.tv_name)
    private TextView tv_name;
    @ViewInject(R.id.tv_good_hint_detail)
    private TextView tv_good_hint_detail;
    @ViewInject(R.id.tv_price)
    private TextView tv_price;
    @ViewInject(R.id.tv_old_price)
    private TextView tv_old_price;
    @ViewInject(R.id.tv_contain_send)
    private TextView tv_contain_send;
    @ViewInject(R.id.tv_sale_total)
    private TextView tv_sale_total;
    @ViewInject(R.id.tv_good_id_num)
    private TextView tv_good_id_num;
    @ViewInject(R.id.tv_integration)
    private TextView tv_integration;
    @ViewInject(R.id.tv_location)
    private TextView tv_location;
    @ViewInject(R.id.tv_address_target)
    private TextView tv_address_target;
    @ViewInject(R.id.tv_send_time)
    private TextView tv_send_time;

    @ViewInject(R.id.linlay_tel_buy)
    private LinearLayout linlay_tel_buy;
    @ViewInject(R.id.tv_phone)
    private TextView tv_phone;
    @ViewInject(R.id.linlay_sms_buy)
    private LinearLayout linlay_sms_buy;
    @ViewInject(R.id.tv_sms)
    private TextView tv_sms;

    @ViewInject(R.id.linlay_discount_combination)
    private LinearLayout linlay_discount_combination;
    @ViewInject(R.id.llv_discount_combination)
    private LinearListView llv_discount_combination;
    @ViewInject(R.id.tv_total_discount_combination)
    private TextView tv_total_discount_combination;
    @ViewInject(R.id.tv_combination_price)
    private TextView tv_combination_price;
    @ViewInject(R.id.tv_remain_price)
    private TextView tv_remain_price;

    @ViewInject(R.id.tv_comment_num)
    private TextView tv_comment_num;
    @ViewInject(R.id.lv_comment)
    private LinearListView lv_comment;
    @ViewInject(R.id.view_comment_divider)
    private View view_comment_divider;
    @ViewInject(R.id.webview)
    private WebView webview;
    @ViewInject(R.id.framlay_video)
    private FrameLayout framlay_video;


    /**
     * Sends the goodsInfo request on pull-to-refresh; created once in initialize.
     */
    private Index index;
    /**
     * Last reply handed in through onTransmitParameter, kept so onHttpRequest can replay it later;
     * stays null until a reply is handed in.
     */
    private String result;
    /**
     * Starts as the intent extra and is then replaced by the goods_id in each successful reply, so
     * later refreshes and the comment and combination screens use the server's value.
     */
    private String goods_id;
    /**
     * Discount packages from the reply; only the first entry is shown and bought, so tv_buy_now
     * needs at least one entry.
     */
    private List<Map<String, String>> package_list;
    /**
     * Goods inside the first package; DiscountCombinationAdapter counts and draws from this list,
     * and the buy flow turns it into order lines.
     */
    private List<Map<String, String>> goods;
    /**
     * Parameter rows shown by the product-info dialog.
     */
    private List<Map<String, String>> product_param;
    /**
     * Attribute groups whose first attr_price values are added to the base price.
     */
    private List<Map<String, String>> price_attr_list;
    private DiscountCombinationAdapter discountCombinationAdapter;
    private CommentAdapter commentAdapter;
    /**
     * Comment rows read by CommentAdapter on every redraw.
     */
    private List<Map<String, String>> comment_list;
    /**
     * Gallery entries, each read by its "path" key. The banner pages, BannerHolder.UpdateUI and
     * the big-image viewer all use this one list.
     */
    private List<Map<String, String>> goods_gallery;
    /**
     * Formats every shown price with exactly two decimals, e.g. 12.5 becomes "12.50" and 3 becomes
     * "3.00".
     */
    private DecimalFormat decimalFormat = new DecimalFormat("0.00");
    private String service_account;//客服账号
    private String service_head_pic;//客服头像
    /**
     * Only assigned when the reply marks the goods as in promotion; otherwise it keeps any earlier
     * value.
     */
    private String promote_price;
    /**
     * Video path from the last handed-in reply. It is passed to VideoPayAty when the video frame
     * is tapped.
     */
    private String movie_link;

    @Override
    protected int setContentLayoutById() {
        return R.layout.fgt_normal_good;
    }

    @Override
    protected void initialize() {
        // The title row comes from this fragment's own layout, so the base title bar is hidden.
        hideTitleBar();
        index = new Index();
        // Read from the activity's intent, so every fragment in that activity sees the same extra;
        // it is null if the extra is absent.
        goods_id = getActivity().getIntent().getStringExtra("goods_id");
        // Adapters are attached here, before any reply exists, and read the list fields only when
        // notified or redrawn.
        discountCombinationAdapter = new DiscountCombinationAdapter();
        llv_discount_combination.setAdapter(discountCombinationAdapter);

        commentAdapter = new CommentAdapter();
        lv_comment.setAdapter(commentAdapter);

        // The divider under the comment list starts hidden; neither reply handler shows it again.
        view_comment_divider.setVisibility(View.GONE);

        ptrsv.setOnRefreshListener(new PtrLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PtrLayout ptrLayout) {
                // Re-requests the same goods with the current user's m_id and passes this fragment
                // to receive the reply.
                index.goodsInfo(goods_id, getUserInfo().get("m_id"), NormalGoodFgt.this);
            }
        });
    }

    /**
     * The listed ids are bound to this handler, but only the cases in the switch act; a click on
     * any other bound id does nothing.
     */
    @OnClick({R.id.tv_buy_now, R.id.linlay_product_info, R.id.tv_look_all_comment, R.id.unused_027a, R.id.linlay_combination, R.id.linlay_sms_buy, R.id.linlay_tel_buy, R.id.framlay_video,
            R.id.unused_029c})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.framlay_video://视频点击跳转
                Bundle bundle = new Bundle();
                // movie_link holds whatever the last handed-in reply carried.
                bundle.putString("path", movie_link);
                startActivity(VideoPayAty.class, bundle);
                break;
            case R.id.tv_buy_now://购买
                // Buying needs a logged-in user; without one the login screen opens and nothing
                // else happens.
                if (!isLogin()) {
                    startActivity(LoginAty.class, null);
                    return;
                }
                // The order is always built from the first package, whatever the user last looked
                // at.
                String pack_id = package_list.get(0).get("pack_id");
                if (!isLogin()) {
                    startActivity(LoginAty.class, null);
                }
                // One order line per good in the first package. Each line has quantity "1" and
                // carries original_price as goods_price; the package total is passed separately as
                // price.
                List<Map<String, String>> goods_info_list = new ArrayList<>();
                for (int i = 0; i < ListUtils.getSize(goods); i++) {
                    Map<String, String> info = new HashMap<>();
                    Map<String, String> map = goods.get(i);
                    info.put("goods_logo", map.get("goods_logo"));
                    info.put("goods_name", map.get("goods_name"));
                    info.put("cart_num", "1");
                    info.put("goods_price", map.get("original_price"));
                    goods_info_list.add(info);
                }
                bundle = new Bundle();
                bundle.putString("pack_id", pack_id);
                // The confirm-order screen gets the package id, order type 4, the package price
                // and the goods list serialized to a JSON array string.
                bundle.putInt("type", 4);
                String pack_price = package_list.get(0).get("pack_price");
                bundle.putString("price", pack_price);
                String infoStr = JsonUtils.parseMapListToJson(goods_info_list);
                bundle.putString("info", infoStr);
                Log.i("RRL", "pack_price:" + pack_price + "pack_id:" + pack_id + ",info:" + infoStr);
                startActivity(ConfirmOrderAty.class, bundle);

                break;
            case R.id.linlay_product_info://查看产品参数
                // product_param is null until a successful reply has been parsed.
                DialogUtils.showProductParameterDialog(getContext(), product_param);
                break;
            case R.id.tv_look_all_comment://评价详情,查看所有评价
                bundle = new Bundle();
                bundle.putString("goods_id", goods_id);
                startActivity(AllCommentAty.class, bundle);
                break;
            case R.id.linlay_tel_buy://直接打电话购买
                // The number is whatever tv_phone shows, which the reply fills from mobile_order.
                DialogUtils.showDialTel(getActivity(), tv_phone.getText().toString());
                break;
            case R.id.linlay_sms_buy://直接发短信购买
                // Sends to the sms_order number shown in tv_sms, with a body built from the goods
                // name and the price currently on screen. That price is the base price plus the
                // default attribute prices.
                DialogUtils.showSendMsg(getActivity(), tv_sms.getText().toString(),
                        "我要订购一款：" + tv_name.getText().toString() + " ¥" + tv_price.getText().toString());
                break;
            case R.id.linlay_combination://查看全部组合
                bundle = new Bundle();
                bundle.putString("goods_id", goods_id);
                startActivity(DiscountCombinationAty.class, bundle);
                break;
        }
    }

    @Override
    protected void onHttpRequest() {
        // Replays the cached reply; if none has been handed in yet, result is null and
        // onTransmitParameter ignores it.
        super.onHttpRequest();
        onTransmitParameter(result);
    }

    @Override
    public void onTransmitParameter(Object parameter) {
        super.onTransmitParameter(parameter);
        if (parameter != null) {
            // The cast needs a String; any other parameter type throws a ClassCastException here.
            result = (String) parameter;
            // Before the view is made the reply is only kept; onHttpRequest draws it then.
            if (getView() == null) {
                return;
            }
            Map<String, String> json = JsonUtils.parseJSONObjectToMap(result);
            String code = json.get("code");
            String message = json.get("message");
            // Only the code "200" counts as success. Any other code shows the reply's message as a
            // toast, and the refresh indicator is still completed below.
            if (code.equals("200")) {
                Map<String, String> data = JsonUtils.parseJSONObjectToMap(json.get("data"));
                movie_link = data.get("movie_link");
                // An empty movie_link hides the video frame; any non-empty link shows it.
                framlay_video.setVisibility(movie_link.length() == 0 ? View.GONE : View.VISIBLE);
                goods_id = data.get("goods_id");
                goods_gallery = JsonUtils.parseJSONArrayToMapList(data.get("goods_gallery"));
                // The banner pages over goods_gallery and auto-turns every 5000 ms. This fragment
                // receives page taps through onItemClick. The holder reads goods_gallery itself,
                // so the field is set first.
                banner.setPages(new CBViewHolderCreator<BannerHolder>() {
                    @Override
                    public BannerHolder createHolder() {
                        return new BannerHolder();
                    }
                }, goods_gallery).setPageIndicator(new int[]{R.drawable.shape_circle_alph_white_banner,
                        R.drawable.shape_circle_white_banner}).setOnItemClickListener(this).startTurning(5000);
                service_account = data.get("service_account");//客服账号
                service_head_pic = data.get("service_head_pic");
                // Registers the customer-service chat account and avatar from the reply under a
                // fixed display name before the rest of the screen is filled.
                BaseEaseUI.saveEMUserInfo(getActivity(), service_account,
                        service_head_pic, "在线客服");
                tv_name.setText(data.get("goods_name"));
                tv_good_hint_detail.setText(data.get("goods_brief"));
                String goods_price = "";
                String is_in_promote = data.get("is_in_promote");
                // Only the exact string "1" counts as promotion. In that case the promote price
                // becomes the base price and the regular goods_price is shown struck through, e.g.
                // promote 80 and goods_price 100 give a base of 80.00 and ¥100.00 crossed out.
                if (is_in_promote.equals("1")) {
                    goods_price = promote_price = data.get("promote_price");
                    tv_price.setText(decimalFormat.format(Double.parseDouble(promote_price)));
                    tv_old_price.setVisibility(View.VISIBLE);
                    tv_old_price.setText("¥" + decimalFormat.format(Double.parseDouble(data.get("goods_price"))));
                    tv_old_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                } else {
                    goods_price = data.get("goods_price");
                    tv_price.setText(decimalFormat.format(Double.parseDouble(data.get("goods_price"))));
                    tv_old_price.setVisibility(View.GONE);
                }
                String delivery_fee = data.get("delivery_fee");
                // Exact string match. Only "0" gets the free-delivery label; any other text, such
                // as "5", is shown after the fee prefix as it came.
                if (delivery_fee.equals("0")) {
                    tv_contain_send.setText("包邮");
                } else {
                    tv_contain_send.setText("配送费：¥" + delivery_fee);
                }
                tv_sale_total.setText("销量：" + data.get("sale"));
                tv_good_id_num.setText("货号：" + data.get("goods_sn"));
                tv_integration.setText("购买可获得" + data.get("give_integral") + "积分");
                tv_phone.setText(data.get("mobile_order"));
                tv_sms.setText(data.get("sms_order"));
                tv_comment_num.setText("商品评价（" + data.get("comment_num") + "）");//评价数量

                comment_list = JsonUtils.parseJSONArrayToMapList(data.get("comment_list"));//评价列表
                // comment_list is replaced before the notify so the adapter counts and draws the
                // new rows.
                commentAdapter.notifyDataSetChanged();
                product_param = JsonUtils.parseJSONArrayToMapList(data.get("product_param"));//产品参数
                price_attr_list = JsonUtils.parseJSONArrayToMapList(data.get("price_attr_new_list"));//属性价格列表
                // Sums the first (default) attr_price of each group, e.g. groups starting at 10
                // and 5.5 add up to 15.5. With a base of 100 the shown price becomes "115.50".
                // This overwrites the price text set in the promotion branch above.
                double attr_price = 0.00;
                //累加每组属性的默认价格
                if (ListUtils.getSize(price_attr_list) != 0) {
                    for (int i = 0; i < ListUtils.getSize(price_attr_list); i++) {
                        List<Map<String, String>> attr_group = JsonUtils.parseJSONArrayToMapList(price_attr_list.get(i).get("attr_group"));
                        attr_price += Double.parseDouble(attr_group.get(0).get("attr_price"));
                    }
                }
                double result_pricce = attr_price + Double.parseDouble(goods_price);
                tv_price.setText("" + decimalFormat.format(result_pricce));
                tv_total_discount_combination.setText("共" + data.get("package_count") + "组合");
                // package_count is compared as a string; "0" hides the whole combination section.
                if (data.get("package_count").equals("0")) {
                    linlay_discount_combination.setVisibility(View.GONE);
                } else {
                    linlay_discount_combination.setVisibility(View.VISIBLE);
                }
                package_list = JsonUtils.parseJSONArrayToMapList(data.get("package_list"));
                // Only the first package is summarized, with its price and savings formatted to
                // two decimals. goods is replaced before the notify so the combination row redraws
                // from it.
                if (ListUtils.getSize(package_list) != 0) {
                    Map<String, String> map = package_list.get(0);
                    tv_combination_price.setText("套餐价：¥" + decimalFormat.format(Double.parseDouble(map.get("pack_price"))));
                    tv_remain_price.setText("立省¥" + decimalFormat.format(Double.parseDouble(map.get("reduce_price"))));
                    goods = JsonUtils.parseJSONArrayToMapList(map.get("goods"));
                    discountCombinationAdapter.notifyDataSetChanged();
                }
                String goods_detail = data.get("goods_detail");//加载图文
                // goods_detail is HTML text loaded into the WebView.
                WebUtils.loadWebData(webview, goods_detail);
            } else {
                showToast(message);
            }
            // Runs for both success and error codes so the pull-to-refresh indicator always stops
            // once a reply is handled.
            ptrsv.onCompletedSucceed();
        }
    }

    @Override
    public void onHttpSucceed(Response response, String result) {

        super.onHttpSucceed(response, result);
        // The refresh indicator is stopped before parsing, so it stops even when the reply carries
        // an error code.
        ptrsv.onCompletedSucceed();
        // The request URL picks out the handler; only goodsInfo replies are drawn, and other
        // successful replies are ignored.
        String url = response.request().urlString();
        Map<String, String> json = JsonUtils.parseJSONObjectToMap(result);
        String code = json.get("code");
        String message = json.get("message");
        if (code.equals("200")) {
            // Same parsing as onTransmitParameter, except that movie_link and the video frame are
            // left as they were.
            Map<String, String> data = JsonUtils.parseJSONObjectToMap(json.get("data"));
            if (url.contains("goodsInfo")) {
                goods_gallery = JsonUtils.parseJSONArrayToMapList(data.get("goods_gallery"));
                goods_id = data.get("goods_id");
                banner.setPages(new CBViewHolderCreator<BannerHolder>() {
                    @Override
                    public BannerHolder createHolder() {
                        return new BannerHolder();
                    }
                }, goods_gallery).setPageIndicator(new int[]{R.drawable.shape_circle_alph_white_banner,
                        R.drawable.shape_circle_white_banner}).setOnItemClickListener(this).startTurning(5000);
                service_account = data.get("service_account");
                service_head_pic = data.get("service_head_pic");
                BaseEaseUI.saveEMUserInfo(getActivity(), service_account,
                        service_head_pic, "在线客服");
                tv_name.setText(data.get("goods_name"));
                tv_good_hint_detail.setText(data.get("goods_brief"));
                String goods_price = "";
                String is_in_promote = data.get("is_in_promote");
                if (is_in_promote.equals("1")) {
                    goods_price = promote_price = data.get("promote_price");
                    tv_price.setText(decimalFormat.format(Double.parseDouble(promote_price)));
                    tv_old_price.setVisibility(View.VISIBLE);
                    tv_old_price.setText("¥" + decimalFormat.format(Double.parseDouble(data.get("goods_price"))));
                    tv_old_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                } else {
                    goods_price = data.get("goods_price");
                    tv_price.setText(decimalFormat.format(Double.parseDouble(data.get("goods_price"))));
                    tv_old_price.setVisibility(View.GONE);
                }
                String delivery_fee = data.get("delivery_fee");
                if (delivery_fee.equals("0")) {
                    tv_contain_send.setText("包邮");
                } else {
                    tv_contain_send.setText("配送费：¥" + delivery_fee);
                }
                tv_sale_total.setText("销量：" + data.get("sale"));
                tv_good_id_num.setText("货号：" + data.get("goods_sn"));
                tv_integration.setText("购买可获得" + data.get("give_integral") + "积分");
                tv_phone.setText(data.get("mobile_order"));
                tv_sms.setText(data.get("sms_order"));
                tv_comment_num.setText("商品评价（" + data.get("comment_num") + "）");

                comment_list = JsonUtils.parseJSONArrayToMapList(data.get("comment_list"));
                commentAdapter.notifyDataSetChanged();
                product_param = JsonUtils.parseJSONArrayToMapList(data.get("product_param"));
                // As in onTransmitParameter, the first (default) attr_price of every attribute
                // group in price_attr_new_list is added to the base price.
                price_attr_list = JsonUtils.parseJSONArrayToMapList(data.get("price_attr_new_list"));
                double attr_price = 0.00;
                // The loop runs zero times for an empty group list, leaving the price at the base
                // value. Each group needs at least one entry with a numeric attr_price.
                for (int i = 0; i < ListUtils.getSize(price_attr_list); i++) {
                    List<Map<String, String>> attr_group = JsonUtils.parseJSONArrayToMapList(price_attr_list.get(i).get("attr_group"));
                    attr_price += Double.parseDouble(attr_group.get(0).get("attr_price"));
                }
                // Final shown price = base price (promote or regular) + sum of default attribute
                // prices, formatted to two decimals.
                double result_pricce = attr_price + Double.parseDouble(goods_price);
                tv_price.setText("" + decimalFormat.format(result_pricce));

                tv_total_discount_combination.setText("共" + data.get("package_count") + "组合");
                if (data.get("package_count").equals("0")) {
                    linlay_discount_combination.setVisibility(View.GONE);
                } else {
                    linlay_discount_combination.setVisibility(View.VISIBLE);
                }
                package_list = JsonUtils.parseJSONArrayToMapList(data.get("package_list"));
                // goods and the package texts are only replaced when at least one package exists;
                // otherwise they keep their earlier values.
                if (ListUtils.getSize(package_list) != 0) {
                    Map<String, String> map = package_list.get(0);
                    tv_combination_price.setText("套餐价：¥" + decimalFormat.format(Double.parseDouble(map.get("pack_price"))));
                    tv_remain_price.setText("立省¥" + decimalFormat.format(Double.parseDouble(map.get("reduce_price"))));
                    goods = JsonUtils.parseJSONArrayToMapList(map.get("goods"));
                    discountCombinationAdapter.notifyDataSetChanged();
                }
                String goods_detail = data.get("goods_detail");
                WebUtils.loadWebData(webview, goods_detail);
            }
        } else {
            showToast(message);
        }

    }

    @Override
    public void onItemClick(int position) {
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        bundle.putString("pics", JsonUtils.parseMapListToJson(goods_gallery));//查看大图
        startActivity(ShowPigImageAty.class, bundle);
    }

    /**
     * Draws one logo cell per good in the first package; its count follows goods, so it shows
     * nothing until a package has been parsed.
     */
    private class DiscountCombinationAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return ListUtils.getSize(goods);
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
            // Standard holder pattern: a new row is inflated and its views injected once, then a
            // recycled row reuses the holder stored in its tag.
            ViewHolder holder = null;
            if (view == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(getActivity()).inflate(R.layout.item_discount_combination, viewGroup, false);
                ViewUtils.inject(holder, view);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // The plus icon sits between logos and is hidden on the last cell, e.g. with 3 goods
            // it shows on cells 0 and 1 only.
            holder.iv_add.setVisibility(position == getCount() - 1 ? View.GONE : View.VISIBLE);
            // Loads the good's logo, falling back to the default drawable if the load fails.
            Picasso.with(getActivity()).load(goods.get(position).get("goods_logo")).error(R.drawable.ic_default).into(holder.iv_img);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.i("RRL", "position:" + position);
                }
            });
            return view;
        }

        private class ViewHolder {
            @ViewInject(R.id.iv_img)
            private ImageView iv_img;
            @ViewInject(R.id.iv_add)
            private ImageView iv_add;
        }
    }

    /**
     * Draws the comment rows from comment_list; each row nests its own picture grid.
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
        public View getView(int position, View view, ViewGroup viewGroup) {
            ViewHolder holder = null;
            if (view == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(getActivity()).inflate(R.layout.item_good_detail_comment, viewGroup, false);
                ViewUtils.inject(holder, view);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // Reads the row's comment map by position; the keys below must match the reply's
            // comment fields.
            Map<String, String> map = comment_list.get(position);
            ImageLoader.show(getContext(), map.get("head_pic"), holder.iv_head, R.drawable.ic_default);
            holder.tv_nickname.setText(map.get("nickname"));
            // tv_level is only written when degree is present and is left untouched otherwise.
            if (map.get("degree") != null) {
                holder.tv_level.setText(map.get("degree"));
            }
            // Location text is province and city joined by a hyphen; a missing key shows as
            // "null".
            holder.tv_location.setText(map.get("province_name") + "-" + map.get("city_name"));
            // com_score must be an integer string, since Integer.parseInt throws on anything else,
            // including decimals.
            holder.rating_bar.setProgress(Integer.parseInt(map.get("com_score")));
            holder.tv_comment_content.setText(map.get("com_content"));
            // The comment's pictures are parsed on every bind and given to a fresh
            // CommentImageAdapter, so the grid always matches this row's comment.
            List<Map<String, String>> com_picture = JsonUtils.parseJSONArrayToMapList(map.get("com_picture"));
            holder.mgv_comment_img.setAdapter(new CommentImageAdapter(com_picture));
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.i("RRL", "position:" + position);
                }
            });
            return view;
        }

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
            @ViewInject(R.id.mgv_comment_img)
            private MeasureGridView mgv_comment_img;
            @ViewInject(R.id.divider)
            private View divider;
        }
    }

    /**
     * Grid adapter over one comment's picture list, which is passed in at construction and never
     * changed.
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
            ViewHolder holder = null;
            if (view == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(getActivity()).inflate(R.layout.item_img, viewGroup, false);
                ViewUtils.inject(holder, view);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            Map<String, String> map = com_picture.get(position);
            // Each picture entry supplies its URL under the "path" key, with the default drawable
            // as placeholder.
            ImageLoader.show(getContext(), map.get("path"), holder.iv_img, R.drawable.ic_default);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.i("RRL", "position:" + position);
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
     * Banner page holder: createView makes a scaled placeholder image, and UpdateUI then loads the
     * real picture into that same view.
     */
    public class BannerHolder implements com.android.widget.banner.holder.Holder<Map<String, String>> {

        private ImageView imageView;

        @Override
        public View createView(Context context) {
            imageView = new ImageView(context);
            // FIT_XY stretches the image to fill the page, ignoring its aspect ratio.
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setImageResource(R.drawable.ic_default);
            return imageView;
        }

        @Override
        public void UpdateUI(Context context, int position, Map<String, String> data) {
            // The URL is taken from the goods_gallery field by position, not from the data
            // argument, so the field must be the same list given to setPages.
            Picasso.with(getActivity()).load(goods_gallery.get(position).get("path")).error(R.drawable.ic_default_width).into(imageView);
        }
    }
}
