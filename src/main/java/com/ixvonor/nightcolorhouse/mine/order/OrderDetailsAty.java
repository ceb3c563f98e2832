/*
 * Shows one order's details, fetched from the server by the order id passed in the intent, and
 * offers actions that depend on the order's status. initialize wires the goods adapter and shows a
 * full-content loader. onResume requests orderInfo each time the screen comes back. onHttpSucceed
 * tells replies apart by request URL: an orderInfo reply is stored in data and rendered by
 * initData, confirm-receive and cancel replies trigger a fresh orderInfo request, and a delete
 * reply closes the screen. The status field of data drives the bottom button labels in
 * setButtonStatus and the actions in both click handlers, so these switches must stay in step.
 */
package com.ixvonor.nightcolorhouse.mine.order;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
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
import com.android.widget.FButton;
import com.android.widget.listview.LinearListView;
import com.squareup.okhttp.Response;
import com.squareup.picasso.Picasso;
import com.ixvonor.nightcolorhouse.BaseAty;
import com.ixvonor.nightcolorhouse.R;
import com.ixvonor.nightcolorhouse.http.Order;
import com.ixvonor.nightcolorhouse.mine.level.WebViewAty;
import com.ixvonor.nightcolorhouse.utils.StatusBarUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class OrderDetailsAty extends BaseAty {

    @ViewInject(R.id.linlay_title)
    private LinearLayout linlay_title;
    @ViewInject(R.id.tv_order_number)
    private TextView tv_order_number;
    @ViewInject(R.id.tv_state)
    private TextView tv_state;
    @ViewInject(R.id.llv_goods)
    private LinearListView llv_goods;
    @ViewInject(R.id.tv_total_freight)
    private TextView tv_total_freight;
    @ViewInject(R.id.tv_name_phone)
    private TextView tv_name_phone;
    @ViewInject(R.id.tv_address_details)
    private TextView tv_address_details;
    @ViewInject(R.id.tv_wait_tip)
    private TextView tv_wait_tip;
    @ViewInject(R.id.tv_order_number1)
    private TextView tv_order_number1;
    @ViewInject(R.id.tv_order_date)
    private TextView tv_order_date;
    @ViewInject(R.id.tv_ork_date)
    private TextView tv_ork_date;
    @ViewInject(R.id.tv_pay_type)
    private TextView tv_pay_type;
    @ViewInject(R.id.tv_total)
    private TextView tv_total;
    @ViewInject(R.id.tv_freight)
    private TextView tv_freight;
    @ViewInject(R.id.tv_coupon)
    private TextView tv_coupon;
    @ViewInject(R.id.tv_cash_coupon)
    private TextView tv_cash_coupon;
    @ViewInject(R.id.tv_real)
    private TextView tv_real;
    @ViewInject(R.id.tv_left_btn)
    private TextView tv_left_btn;
    @ViewInject(R.id.fbtn_right_btn)
    private FButton fbtn_right_btn;

    private GoodsAdapter goodsAdapter;
    private Order order;
    private String order_id;
    /**
     * Flat map of the last orderInfo "data" object; it is null until the first successful reply,
     * and every click handler reads it, so actions apply to the order as last loaded.
     */
    private Map<String,String> data;
    /**
     * Backing list for GoodsAdapter; the same instance is cleared and refilled, so the adapter
     * never has to be replaced.
     */
    private List<Map<String,String>> goodsList = new ArrayList<>();

    /**
     * Separates the first onResume, which follows initialize's content loader, from later resumes,
     * which show a dialog loader instead.
     */
    private boolean isFirst = true;

    @Override
    protected int setContentLayoutById() {
        return R.layout.aty_order_details;
    }

    @Override
    protected void initialize() {
        hideTitleBar();
        StatusBarUtils.setStatusBarTranslucent(this,linlay_title);
        StatusBarUtils.setStatusBarFontColor(this, true);
        order = new Order();
        goodsAdapter = new GoodsAdapter();
        // Used for every orderInfo reload, while the action requests send data.get("id") from the
        // loaded order.
        order_id = getIntent().getStringExtra("order_id");
        llv_goods.setAdapter(goodsAdapter);
        // This loader covers the first orderInfo request, which onResume sends right after
        // initialize.
        showLoadingDialog(LoadingMode.CONTENT);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On the first resume only the flag is cleared, because initialize already showed a
        // loader. Returning later, for example from PayAty or EvaluateAty, shows a dialog loader
        // and reloads, so status changes made on those screens appear here.
        if (isFirst){
            isFirst = false;
        }else {
            showLoadingDialog(LoadingMode.DIALOG);
        }
        order.orderInfo(getUserInfo().get("m_id"),order_id,this);
    }

    @Override
    public void onHttpSucceed(Response response, String result) {
        super.onHttpSucceed(response, result);
        // Replies from all four order endpoints arrive in this one callback, so the request URL is
        // the only way to tell them apart.
        String url = response.request().urlString();
        Map<String,String> json = JsonUtils.parseJSONObjectToMap(result);
        String code = json.get("code");
        String message = json.get("message");
        // A code other than "200" from any endpoint only shows the server message and leaves the
        // displayed order unchanged.
        if (code.equals("200")){
            if (url.contains("Order/orderInfo")){
                data = JsonUtils.parseJSONObjectToMap(json.get("data"));
                initData();
            }else if(url.contains("Order/confirmReceive")){
                showToast(message);
                showLoadingDialog(LoadingMode.DIALOG);
                order.orderInfo(getUserInfo().get("m_id"),order_id,this);
            }else if (url.contains("Order/memberDeleteOrder")){
                showToast(message);
                finish();
            }else if (url.contains("Order/cancelOrder")){
                showToast(message);
                showLoadingDialog(LoadingMode.DIALOG);
                order.orderInfo(getUserInfo().get("m_id"),order_id,this);
            }
        }else {
            showToast(message);
        }
    }

    private void initData() {
        // Clearing before addAll makes each reload replace the rows instead of appending
        // duplicates.
        goodsList.clear();
        goodsList.addAll(JsonUtils.parseJSONArrayToMapList(data.get("goods_list")));
        goodsAdapter.notifyDataSetChanged();


        tv_name_phone.setVisibility(View.VISIBLE);
        tv_address_details.setVisibility(View.VISIBLE);
        // Tabs separate name and phone on one line.
        tv_name_phone.setText(data.get("name")+"\t\t\t\t"+data.get("phone"));
        // Province, city, area and street address are joined with no separator.
        tv_address_details.setText(data.get("province_name")+data.get("city_name")+data.get("area_name")+data.get("address"));
        setButtonStatus();
        tv_order_number.setText("订单编号："+data.get("order_sn"));
        tv_order_number1.setText(data.get("order_sn"));
        tv_state.setText(getStatusName(data.get("status")));
        // For example, order_price "58.00" and delivery_fee "5.00" render as 实付：￥58.00（配送费：￥5.00）.
        tv_total_freight.setText("实付：￥"+data.get("order_price")+"（配送费：￥"+data.get("delivery_fee")+"）");
        // The waiting tip appears only for status "1", the state in which setButtonStatus hides
        // both buttons.
        tv_wait_tip.setVisibility(data.get("status").equals("1")?View.VISIBLE:View.GONE);
        tv_order_date.setText(data.get("create_time"));
        // Any pay_type other than "1" is labelled as WeChat.
        tv_pay_type.setText((data.get("pay_type").equals("1")?"支付宝":"微信")+"支付");
        tv_total.setText("￥"+data.get("goods_price"));
        tv_freight.setText("￥"+data.get("delivery_fee"));
        // Coupon and red-bag amounts get a minus sign, showing them as deductions from
        // goods_price.
        tv_coupon.setText("-￥"+data.get("coupon_value"));
        tv_cash_coupon.setText("-￥"+data.get("red_bag_value"));
        tv_real.setText("￥"+data.get("order_price"));
    }

    /**
     * Each id bound here needs a matching case label below.
     */
    @OnClick({R.id.imgv_back,R.id.tv_phone,R.id.tv_left_btn,R.id.fbtn_right_btn})
    public void onClick(View view){
        switch (view.getId()){
            case R.id.imgv_back:
                finish();
                break;
            case R.id.tv_phone:
                // ACTION_DIAL only opens the dialer with the site phone number filled in; the user
                // still has to place the call.
                Intent dialIntent =  new Intent( Intent.ACTION_DIAL,Uri.parse("tel:"+data.get("web_site_tel")));
                startActivity(dialIntent);
                break;
            case R.id.tv_left_btn:
                leftBtnClick();
                break;
            case R.id.fbtn_right_btn:
                rightBtnClick();
                break;
        }
    }

    /**
     * Right-button action for the current status, matching the labels from setButtonStatus: "0"
     * opens payment, "2" confirms receipt, "3" opens evaluation, and "4" and "5" delete the order.
     * For statuses "1" and "6" the button is hidden.
     */
    private void rightBtnClick(){
        switch (data.get("status")){
            case "0":
                Bundle bundle = new Bundle();
                bundle.putString("order_price",data.get("order_price"));
                bundle.putString("order_id",data.get("id"));
                // Type "4" marks the payment as an order payment; after success PayAty opens
                // OrderDetailsAty with this order_id.
                bundle.putString("type","4");
                startActivity(PayAty.class,bundle);
                break;
            case "2":
                showLoadingDialog(LoadingMode.DIALOG);
                order.confirmReceive(getUserInfo().get("m_id"),data.get("id"),this);
                break;
            case "3":
                Bundle bundle4 = new Bundle();
                bundle4.putString("order_id",data.get("id"));
                // The goods_list JSON string is forwarded as is, without parsing.
                bundle4.putString("goods",data.get("goods_list"));
                startActivity(EvaluateAty.class,bundle4);
                break;
            case "4":
                showLoadingDialog(LoadingMode.DIALOG);
                order.memberDeleteOrder(getUserInfo().get("m_id"),data.get("id"),this);
                break;
            case "5":
                showLoadingDialog(LoadingMode.DIALOG);
                order.memberDeleteOrder(getUserInfo().get("m_id"),data.get("id"),this);
                break;
            case "6":
                break;
        }
    }

    /**
     * Left-button action: "0" cancels the order, and "2", "3" and "4" open a parcel-tracking page
     * in WebViewAty. For status "5" setButtonStatus hides this button.
     */
    private void leftBtnClick(){
        switch (data.get("status")){
            case "0":
                showLoadingDialog(LoadingMode.DIALOG);
                order.cancelOrder(getUserInfo().get("m_id"),data.get("id"),this);
                break;
            case "2":
                // The tracking URL carries the carrier code and the tracking number as query
                // parameters.
                String delivery2 = "https://m.kuaidi100.com/result.jsp?com="+data.get("delivery_company_code")+"&nu="+data.get("delivery_sn");
                Bundle bundle2 = new Bundle();
                bundle2.putString("title","查看物流");
                bundle2.putString("delivery",delivery2);
                startActivity(WebViewAty.class,bundle2);
                break;
            case "3":
                String delivery = "https://m.kuaidi100.com/result.jsp?com="+data.get("delivery_company_code")+"&nu="+data.get("delivery_sn");
                Bundle bundle = new Bundle();
                bundle.putString("title","查看物流");
                bundle.putString("delivery",delivery);
                startActivity(WebViewAty.class,bundle);
                break;
            case "4":
                String delivery4 = "https://m.kuaidi100.com/result.jsp?com="+data.get("delivery_company_code")+"&nu="+data.get("delivery_sn");
                Bundle bundle4 = new Bundle();
                bundle4.putString("title","查看物流");
                bundle4.putString("delivery",delivery4);
                startActivity(WebViewAty.class,bundle4);
                break;
            case "6":
                break;
        }
    }

    /**
     * Each listed status sets the visibility of both buttons, because the same views persist
     * across reloads and would otherwise keep the previous status's state. An unlisted status
     * leaves the buttons exactly as they were.
     */
    private void setButtonStatus() {
        switch (data.get("status")){
            case "0":
                tv_left_btn.setVisibility(View.VISIBLE);
                fbtn_right_btn.setVisibility(View.VISIBLE);
                tv_left_btn.setText("取消订单");
                fbtn_right_btn.setText("立即支付");
                break;
            case "1":
                tv_left_btn.setVisibility(View.GONE);
                fbtn_right_btn.setVisibility(View.GONE);
                break;
            case "2":
                tv_left_btn.setVisibility(View.VISIBLE);
                fbtn_right_btn.setVisibility(View.VISIBLE);
                tv_left_btn.setText("查看物流");
                fbtn_right_btn.setText("确认收货");
                break;
            case "3":
                tv_left_btn.setVisibility(View.VISIBLE);
                fbtn_right_btn.setVisibility(View.VISIBLE);
                tv_left_btn.setText("查看物流");
                fbtn_right_btn.setText("立即评价");
                break;
            case "4":
                tv_left_btn.setVisibility(View.VISIBLE);
                fbtn_right_btn.setVisibility(View.VISIBLE);
                tv_left_btn.setText("查看物流");
                fbtn_right_btn.setText("删除订单");
                break;
            case "5":
                tv_left_btn.setVisibility(View.GONE);
                fbtn_right_btn.setVisibility(View.VISIBLE);
                fbtn_right_btn.setText("删除订单");
                break;
            case "6":
                tv_left_btn.setVisibility(View.GONE);
                fbtn_right_btn.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Maps status codes "0" to "6" to display labels; any other code returns an empty string,
     * which blanks tv_state. For example, "2" gives 待收货.
     */
    private String getStatusName(String status){
        String statusName = "";
        switch (status){
            case "0":
                statusName = "待付款";
                break;
            case "1":
                statusName = "待发货";
                break;
            case "2":
                statusName = "待收货";
                break;
            case "3":
                statusName = "待评价";
                break;
            case "4":
                statusName = "已完成";
                break;
            case "5":
                statusName = "已取消";
                break;
            case "6":
                statusName = "后台审核";
                break;
        }
        return statusName;
    }

    /**
     * Row source for llv_goods, reading goodsList directly.
     */
    private class GoodsAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return ListUtils.getSize(goodsList);
        }

        @Override
        public Map<String,String> getItem(int position) {
            return goodsList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            // A new row is inflated and injected only once; its Holder is cached in the view tag,
            // so recycled rows skip the lookup.
            if (convertView == null){
                holder = new Holder();
                convertView = getLayoutInflater().inflate(R.layout.item_order_details,parent,false);
                ViewUtils.inject(holder,convertView);
                convertView.setTag(holder);
            }else {
                holder = (Holder) convertView.getTag();
            }

            Map<String,String> goods = getItem(position);
            // The divider is hidden only under the last row; with 3 goods, positions 0 and 1 show
            // it and position 2 hides it.
            holder.view_divider.setVisibility(position == getCount()-1?View.GONE:View.VISIBLE);
            // An empty goods_logo skips the image load entirely; a failed load shows ic_default.
            if (goods.get("goods_logo").length()>0) {
                Picasso.with(OrderDetailsAty.this).load(goods.get("goods_logo")).error(R.drawable.ic_default).into(holder.imgv_left);
            }
            holder.tv_good_name.setText(goods.get("goods_name"));
            holder.tv_now_price.setText("¥"+goods.get("goods_price"));
            holder.tv_goods_num.setText("×"+goods.get("number"));

            return convertView;
        }

        /**
         * Fields are filled by ViewUtils.inject from item_order_details.
         */
        class Holder{
            @ViewInject(R.id.view_divider)
            private View view_divider;
            @ViewInject(R.id.imgv_left)
            private ImageView imgv_left;
            @ViewInject(R.id.tv_good_name)
            private TextView tv_good_name;
            @ViewInject(R.id.tv_now_price)
            private TextView tv_now_price;
            @ViewInject(R.id.tv_goods_num)
            private TextView tv_goods_num;
        }
    }
}
