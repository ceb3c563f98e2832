/*
 * Shows the member's orders, filtered by the select_type and status passed to the constructor, as
 * a paged list with pull-to-refresh and load-more. Each list request goes through
 * Order.memberOrderList with this fragment as callback, and responses are handled in
 * onHttpSucceed, which tells calls apart by the request URL. The page counter p is shared by
 * onResume, onRefresh, onLoadMore and that handler: page 1 replaces orderList and later pages
 * append to it. OrderAdapter draws each order, nests a GoodsAdapter for its goods, and sends its
 * two buttons to leftBtnClick and rightBtnClick, whose per-status actions match the labels set by
 * setButtonStatus.
 */
package com.ixvonor.nightcolorhouse.mine.order;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.annotation.ViewInject;
import com.android.annotation.ViewUtils;
import com.android.app.BaseFragment;
import com.android.app.LoadingMode;
import com.android.net.JsonUtils;
import com.android.utils.ListUtils;
import com.android.widget.FButton;
import com.android.widget.listview.LinearListView;
import com.android.widget.refresh.PtrLayout;
import com.android.widget.refresh.PtrListView;
import com.squareup.okhttp.Response;
import com.squareup.picasso.Picasso;
import com.ixvonor.nightcolorhouse.R;
import com.ixvonor.nightcolorhouse.http.Order;
import com.ixvonor.nightcolorhouse.mine.level.WebViewAty;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 我的订单列表
 */
@SuppressLint("ValidFragment")
public class MineOrderFgt extends BaseFragment implements PtrLayout.OnRefreshListener, PtrLayout.OnLoadMoreListener {
    @ViewInject(R.id.plv_goods)
    PtrListView plv_goods;
    /**
     * Set as the list's empty view in initialize, so it shows whenever orderAdapter reports no
     * rows.
     */
    @ViewInject(R.id.tv_empty)
    TextView tv_empty;

    private OrderAdapter orderAdapter;
    private Order order;
    /**
     * 1-based page number of the last page requested; onLoadMore raises it before asking, and the
     * response handler lowers it again when that page comes back empty or fails.
     */
    private int p; // 页码
    /**
     * Backing data for orderAdapter; it is cleared only when a page-1 response arrives and is
     * appended to for every other page.
     */
    private List<Map<String, String>> orderList = new ArrayList<>();
    private String select_type; // select_type 1 商品 2 配件
    private String status;  // status 全部"" 0:待付款 1:待发货 2：待收货 3:待评价
    //4：完成 5：已取消 6：后台审核

    public MineOrderFgt(String select_type, String status) {
        // Both filters stay fixed for the fragment's lifetime and are sent unchanged with every
        // list request.
        this.select_type = select_type;
        this.status = status;
    }

    @Override
    protected int setContentLayoutById() {
        return R.layout.fgt_mine_order;
    }

    @Override
    protected void initialize() {
        super.initialize();
        hideTitleBar();

        // One request helper is reused for list, confirm, delete and cancel calls, all of which
        // report back to this fragment.
        order = new Order();
        orderAdapter = new OrderAdapter();
        plv_goods.setAdapter(orderAdapter);
        plv_goods.setEmptyView(tv_empty);
        plv_goods.setOnRefreshListener(this);
        plv_goods.setOnLoadMoreListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume reloads from page 1, so changes made in screens opened from this list show
        // up when the user comes back.
        showLoadingDialog(LoadingMode.DIALOG);
        p = 1;
        order.memberOrderList(getUserInfo().get("m_id"), String.valueOf(p), select_type, status, this);
    }

    @Override
    public void onHttpSucceed(Response response, String result) {
        super.onHttpSucceed(response, result);
        // All requests share this callback, so the URL path is the only way to know which call
        // this response answers.
        String url = response.request().urlString();
        Map<String, String> json = JsonUtils.parseJSONObjectToMap(result);
        String code = json.get("code");
        String message = json.get("message");
        // The server code is compared as the string "200"; any other code shows the server message
        // instead.
        if (code.equals("200")) {
            if (url.contains("Order/memberOrderList")) {
                ArrayList<Map<String, String>> dataList = JsonUtils.parseJSONArrayToMapList(json.get("data"));
                // Example: p is 3 after a load-more and the server returns an empty array, so p
                // drops back to 2 and the next load-more asks for page 3 again.
                if (p == 1) {
                    orderList.clear();
                } else if (ListUtils.getSize(dataList) <= 0) {
                    p--;
                    showToast("暂无更多数据");
                }
                // Appended even when empty, which leaves orderList unchanged; notifying the
                // adapter redraws the rows.
                orderList.addAll(dataList);
                orderAdapter.notifyDataSetChanged();
            } else if (url.contains("Order/confirmReceive")) { // 确认收货
                showToast(message);
                showLoadingDialog(LoadingMode.DIALOG);
                p = 1;
                order.memberOrderList(getUserInfo().get("m_id"), String.valueOf(p), select_type, status, this);
            } else if (url.contains("Order/memberDeleteOrder")) {
                showToast(message);
                showLoadingDialog(LoadingMode.DIALOG);
                p = 1;
                order.memberOrderList(getUserInfo().get("m_id"), String.valueOf(p), select_type, status, this);
            } else if (url.contains("Order/cancelOrder")) {
                showToast(message);
                showLoadingDialog(LoadingMode.DIALOG);
                p = 1;
                order.memberOrderList(getUserInfo().get("m_id"), String.valueOf(p), select_type, status, this);
            }

        } else {
            showToast(message);
            // A failed list request undoes the increment from onLoadMore; on page 1 there is
            // nothing to undo.
            if (url.contains("Order/memberOrderList")) {
                if (p > 1) {
                    p--;
                }
            }

        }
        // Runs after every branch, success or error, and ends the refresh or load-more indicator.
        plv_goods.onCompletedSucceed();
    }

    /**
     * 刷新
     *
     * @param contentView
     */
    @Override
    public void onRefresh(PtrLayout contentView) {
        // Unlike onResume, no loading dialog is shown here; the pull-to-refresh indicator stays
        // until onHttpSucceed completes it.
        p = 1;
        order.memberOrderList(getUserInfo().get("m_id"), String.valueOf(p), select_type, status, this);
    }

    /**
     * 加载更多
     *
     * @param contentView
     */
    @Override
    public void onLoadMore(PtrLayout contentView) {
        // Example: with p at 2, this requests page 3; if that page is empty or fails,
        // onHttpSucceed sets p back to 2.
        p++;
        order.memberOrderList(getUserInfo().get("m_id"), String.valueOf(p), select_type, status, this);
    }

    /**
     * Draws one row per order in orderList: number, status name, paid total with delivery fee,
     * nested goods list and two status-dependent buttons.
     */
    private class OrderAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return ListUtils.getSize(orderList);
        }

        @Override
        public Map<String, String> getItem(int position) {
            return orderList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Item ids are not used, so every row reports 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            // Standard holder reuse: a new row is inflated and injected only when no recycled view
            // is given, and the Holder rides on the view's tag.
            if (convertView == null) {
                holder = new Holder();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_my_order, parent, false);
                ViewUtils.inject(holder, convertView);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            // Final so the click listeners below capture this row's order; since every bind sets
            // new listeners, a recycled row always acts on the order it currently shows.
            final Map<String, String> data = getItem(position);
            holder.tv_order_number.setText("订单编号：" + data.get("order_sn"));
            holder.tv_state.setText(getStatusName(data.get("status")));
            holder.tv_total_freight.setText("实付：￥" + data.get("order_price") + "（配送费：￥" + data.get("delivery_fee") + "）");
            // The waiting tip is shown only for status "1" and hidden for every other status.
            holder.tv_wait_tip.setVisibility(data.get("status").equals("1") ? View.VISIBLE : View.GONE);
            // The nested goods list is rebuilt on each bind from the order's goods_list JSON
            // string.
            holder.llv_goods.setAdapter(new GoodsAdapter(JsonUtils.parseJSONArrayToMapList(data.get("goods_list"))));
            // The labels set here must stay in step with the actions in leftBtnClick and
            // rightBtnClick for the same status.
            setButtonStatus(data.get("status"), holder.tv_left_btn, holder.fbtn_right_btn);
            // 左边按钮功能
            holder.tv_left_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    leftBtnClick(data);
                }
            });
            // 右边按钮功能
            holder.fbtn_right_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rightBtnClick(data);
                }
            });

            // 整个body点击
            holder.linlay_body.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the order body and tapping any of its goods both open the same
                    // details screen for this order id.
                    Bundle bundle = new Bundle();
                    bundle.putString("order_id", data.get("id"));
                    startActivity(OrderDetailsAty.class, bundle);
                }
            });

            // goodsItem点击
            holder.llv_goods.setOnItemClickListener(new LinearListView.OnItemClickListener() {
                @Override
                public void onItemClick(LinearListView parent, View view, int position, long id) {
                    Bundle bundle = new Bundle();
                    bundle.putString("order_id", data.get("id"));
                    startActivity(OrderDetailsAty.class, bundle);
                }
            });
            return convertView;
        }

        class Holder {
            @ViewInject(R.id.tv_order_number)
            private TextView tv_order_number;
            @ViewInject(R.id.tv_state)
            private TextView tv_state;
            @ViewInject(R.id.linlay_body)
            private LinearLayout linlay_body;
            @ViewInject(R.id.llv_goods)
            private LinearListView llv_goods;
            @ViewInject(R.id.tv_total_freight)
            private TextView tv_total_freight;
            @ViewInject(R.id.tv_wait_tip)
            private TextView tv_wait_tip;
            @ViewInject(R.id.tv_left_btn)
            private TextView tv_left_btn;
            @ViewInject(R.id.fbtn_right_btn)
            private FButton fbtn_right_btn;

        }
    }

    /**
     * Fills the goods list inside one order row from that order's parsed goods_list entries.
     */
    private class GoodsAdapter extends BaseAdapter {
        List<Map<String, String>> goodsList;

        public GoodsAdapter(List<Map<String, String>> goodsList) {
            this.goodsList = goodsList;
        }

        @Override
        public int getCount() {
            return ListUtils.getSize(goodsList);
        }

        @Override
        public Map<String, String> getItem(int position) {
            return goodsList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            if (convertView == null) {
                holder = new Holder();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_order_details, parent, false);
                ViewUtils.inject(holder, convertView);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            Map<String, String> data = getItem(position);
            // Hides the divider under the last item only; with 3 goods, positions 0 and 1 show it
            // and position 2 does not.
            holder.view_divider.setVisibility(position == getCount() - 1 ? View.GONE : View.VISIBLE);
            // Picasso is asked to load only when the logo URL is non-empty, and it shows
            // ic_default if loading fails.
            if (data.get("goods_logo").length() > 0) {
                Picasso.with(getActivity())
                        .load(data.get("goods_logo"))
                        .error(R.drawable.ic_default)
                        .into(holder.imgv_left);
            }

            holder.tv_good_name.setText(data.get("goods_name"));
            holder.tv_now_price.setText("\u00a5" + data.get("goods_price"));
            holder.tv_goods_num.setText("×" + data.get("number"));

            return convertView;
        }

        class Holder {
            @ViewInject(R.id.imgv_left)
            private ImageView imgv_left;
            @ViewInject(R.id.view_divider)
            private View view_divider;
            @ViewInject(R.id.tv_good_name)
            private TextView tv_good_name;
            @ViewInject(R.id.tv_now_price)
            private TextView tv_now_price;
            @ViewInject(R.id.tv_goods_num)
            private TextView tv_goods_num;

        }
    }

    /**
     * 右边按钮点击事件
     */
    private void rightBtnClick(Map<String, String> data) {
        // Right-hand button action for each status: pay, confirm receipt, evaluate, or delete;
        // statuses "1" and "6" have no right-hand action.
        switch (data.get("status")) {
            case "0":  // status 0 待付款
                Bundle bundle_pay = new Bundle();
                bundle_pay.putString("order_price", data.get("order_price"));
                bundle_pay.putString("order_id", data.get("id"));
                bundle_pay.putString("type", "4");
                startActivity(PayAty.class, bundle_pay);
                break;
            case "1": // status 1：待发货 不显示按钮

                break;
            case "2":  // status 2：待收货   确认收货
                showLoadingDialog(LoadingMode.DIALOG);
                // The reply comes back through onHttpSucceed, which shows its message and reloads
                // the list from page 1.
                order.confirmReceive(getUserInfo().get("m_id"), data.get("id"), this);
                break;
            case "3":  // status 3:待评价
                Bundle bundle = new Bundle();
                bundle.putString("order_id", data.get("id"));
                // The raw goods_list JSON string is passed on unparsed to the evaluate screen.
                bundle.putString("goods", data.get("goods_list"));
                startActivity(EvaluateAty.class, bundle);
                break;
            case "4": // status 4 完成  删除订单
                showLoadingDialog(LoadingMode.DIALOG);
                // Completed and cancelled orders both use the delete call, and a successful delete
                // reloads the list from page 1.
                order.memberDeleteOrder(getUserInfo().get("m_id"), data.get("id"), this);
                break;
            case "5": // status 5 已取消  删除订单
                showLoadingDialog(LoadingMode.DIALOG);
                order.memberDeleteOrder(getUserInfo().get("m_id"), data.get("id"), this);
                break;

            case "6": // status 6:审核中  不显示按钮

                break;
        }
    }

    /**
     * 左边按钮点击事件
     */
    private void leftBtnClick(Map<String, String> data) {
        // Left-hand button action for each status: cancel for unpaid orders, and a logistics page
        // for statuses "2", "3" and "4".
        switch (data.get("status")) {
            case "0":  // status 0 待付款  取消订单
                showLoadingDialog(LoadingMode.DIALOG);
                order.cancelOrder(getUserInfo().get("m_id"), data.get("id"), this);
                break;
            case "1": // status 1：待发货 不显示按钮

                break;
            case "2":  // status 2：待收货   查看物流
                // The tracking page address is built from the order's courier code and tracking
                // number, then opened in WebViewAty under the title passed in the bundle.
                String delivery_2 = "https://m.kuaidi100.com/result.jsp?com=" + data.get("delivery_company_code") + "&nu=" + data.get("delivery_sn");
                Bundle bundle_2 = new Bundle();
                bundle_2.putString("title", "查看物流");
                bundle_2.putString("delivery", delivery_2);
                startActivity(WebViewAty.class, bundle_2);
                break;
            case "3":  // status 3:待评价  查看物流
                String delivery_3 = "https://m.kuaidi100.com/result.jsp?com=" + data.get("delivery_company_code") + "&nu=" + data.get("delivery_sn");
                Bundle bundle_3 = new Bundle();
                bundle_3.putString("title", "查看物流");
                bundle_3.putString("delivery", delivery_3);
                startActivity(WebViewAty.class, bundle_3);
                break;
            case "4": // status 4 完成  查看物流
                String delivery_4 = "https://m.kuaidi100.com/result.jsp?com=" + data.get("delivery_company_code") + "&nu=" + data.get("delivery_sn");
                Bundle bundle_4 = new Bundle();
                bundle_4.putString("title", "查看物流");
                bundle_4.putString("delivery", delivery_4);
                startActivity(WebViewAty.class, bundle_4);
                break;
            case "5": // status 5 已取消  不显示按钮
                break;
            case "6": // status 6:审核中  不显示按钮

                break;
        }
    }


    /**
     * 设置是按钮的状态
     *
     * @param status
     * @param tv_left_btn
     * @param fbtn_right_btn
     */
    private void setButtonStatus(String status, TextView tv_left_btn, FButton fbtn_right_btn) {
        // Sets the visibility and text of both row buttons for each status "0" to "6"; these
        // labels describe what leftBtnClick and rightBtnClick do for the same status.
        switch (status) {
            case "0":       // status 0 待付款  （取消订单、立即支付）
                tv_left_btn.setVisibility(View.VISIBLE);
                fbtn_right_btn.setVisibility(View.VISIBLE);
                tv_left_btn.setText("取消订单");
                fbtn_right_btn.setText("立即支付");
                break;
            case "1":       // status 1：待发货 （不显示按钮）
                tv_left_btn.setVisibility(View.GONE);
                fbtn_right_btn.setVisibility(View.GONE);
                break;
            case "2":       // status 2：待收货  (查看物流，确认收货)
                tv_left_btn.setVisibility(View.VISIBLE);
                fbtn_right_btn.setVisibility(View.VISIBLE);
                tv_left_btn.setText("查看物流");
                fbtn_right_btn.setText("确认收货");
                break;
            case "3":       // status 3:待评价   (查看物流，立即评价)
                tv_left_btn.setVisibility(View.VISIBLE);
                fbtn_right_btn.setVisibility(View.VISIBLE);
                tv_left_btn.setText("查看物流");
                fbtn_right_btn.setText("立即评价");

                break;
            case "4":       // status 4 完成  (查看物流，删除订单)
                tv_left_btn.setVisibility(View.VISIBLE);
                fbtn_right_btn.setVisibility(View.VISIBLE);
                tv_left_btn.setText("查看物流");
                fbtn_right_btn.setText("删除订单");
                break;
            case "5":       // status 5 已取消  删除订单
                tv_left_btn.setVisibility(View.GONE);
                fbtn_right_btn.setVisibility(View.VISIBLE);
                fbtn_right_btn.setText("删除订单");
                break;
            case "6":       // status 6 后台审核 （不显示按钮）
                tv_left_btn.setVisibility(View.GONE);
                fbtn_right_btn.setVisibility(View.GONE);
                break;
        }

    }

    /**
     * 根据订单状态获取订单的名字
     */
    private String getStatusName(String status) {
        // Maps status codes "0" to "6" to display names; any other code yields the initial empty
        // string.
        String statusName = "";
        switch (status) {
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

}
