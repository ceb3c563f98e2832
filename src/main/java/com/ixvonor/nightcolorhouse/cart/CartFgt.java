/*
 * Shows the user's shopping cart as a pull-to-refresh list and keeps a running total for the rows
 * ticked for checkout. Every reply from the Cart request helper comes back to onHttpSucceed, which
 * tells the replies apart by URL and updates the shared goodsList of string maps that the inner
 * adapter draws. Each row's tick lives in its map under "choice" as "1" or "0". Every change to
 * ticks or quantities ends in countPrice, which refreshes the total, the pay button count and
 * whether that button is enabled. Delete and quantity taps store the row in choiceIndex, and the
 * new amount in choiceNum, before sending, so the reply can apply that change to the local list.
 */
package com.ixvonor.nightcolorhouse.cart;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.annotation.OnClick;
import com.android.annotation.ViewInject;
import com.android.annotation.ViewUtils;
import com.android.app.BaseFragment;
import com.android.app.LoadingMode;
import com.android.net.JsonUtils;
import com.android.utils.ListUtils;
import com.android.widget.FButton;
import com.android.widget.refresh.PtrLayout;
import com.android.widget.refresh.PtrListView;
import com.squareup.okhttp.Response;
import com.squareup.picasso.Picasso;
import com.ixvonor.nightcolorhouse.R;
import com.ixvonor.nightcolorhouse.http.Cart;
import com.ixvonor.nightcolorhouse.index.message.MessageCenterAty;
import com.ixvonor.nightcolorhouse.main.LoginAty;
import com.ixvonor.nightcolorhouse.utils.DialogUtils;
import com.ixvonor.nightcolorhouse.utils.MessageUtils;
import com.ixvonor.nightcolorhouse.utils.StatusBarUtils;
import com.ixvonor.nightcolorhouse.utils.UnReadMessageReceiverUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CartFgt extends BaseFragment implements PtrLayout.OnRefreshListener {
    @ViewInject(R.id.tv_message_circle_copy)
    private TextView tv_message_circle_copy;
    @ViewInject(R.id.tv_empty)
    private TextView tv_empty;
    @ViewInject(R.id.linlay_bottom)
    private LinearLayout linlay_bottom;
    @ViewInject(R.id.cbox_choose_all)
    private CheckBox cbox_choose_all;
    @ViewInject(R.id.tv_total_price)
    private TextView tv_total_price;
    @ViewInject(R.id.fbtn_goto_pay)
    private FButton fbtn_goto_pay;
    @ViewInject(R.id.linlay_title_copy)
    private LinearLayout linlay_title_copy;

    private CartGoodsAdapter cartGoodsAdapter;

    @ViewInject(R.id.plv_goods)
    private PtrListView plv_goods;

    private Cart cart;

    @ViewInject(R.id.tv_tip)
    private TextView tv_tip;
    /**
     * Latest rounded total of ticked rows, set by countPrice and passed as a string to the order
     * screen.
     */
    private double price;
    /**
     * Set only as a side effect of getInfo, so it must not be read before getInfo has run for the
     * current selection.
     */
    private String goods_info;
    /**
     * Holds the previous load's rows while initChoice runs, so ticks can be carried over by
     * cart_id.
     */
    private List<Map<String, String>> oldeList = new ArrayList<Map<String, String>>();
    private List<Map<String, String>> goodsList = new ArrayList<Map<String, String>>();
    /**
     * Pending row position and new quantity of the most recent delete or edit tap, read back when
     * the reply arrives; there is one slot, so the values used are those of the latest tap.
     */
    private int choiceNum;
    private int choiceIndex;
    private UnReadMessageReceiverUtils unReadMessageReceiverUtils;
    /**
     * The first resume covers the content with a loading state; later resumes show a dialog over
     * the existing list.
     */
    private boolean isFirst = true;

    @Override
    protected int setContentLayoutById() {
        return R.layout.fgt_cart;
    }

    @Override
    protected void initialize() {
        super.initialize();
        hideTitleBar();
        StatusBarUtils.setStatusBarTranslucent(getActivity(), linlay_title_copy);
        unReadMessageReceiverUtils = new UnReadMessageReceiverUtils(getActivity());
        unReadMessageReceiverUtils.addRegistUnReadMessageReceiver(tv_message_circle_copy);
        // Read from the hosting activity's intent: "1" shows the title bar copy, any other value
        // hides it, and no value leaves the layout default.
        String isShowTitle = getActivity().getIntent().getStringExtra("isShowTitle");
        if (isShowTitle != null) {
            linlay_title_copy.setVisibility(isShowTitle.equals("1") ? View.VISIBLE : View.GONE);
        }

        cart = new Cart();
        cartGoodsAdapter = new CartGoodsAdapter();
        plv_goods.setAdapter(cartGoodsAdapter);
        plv_goods.setEmptyView(tv_empty);
        plv_goods.setOnRefreshListener(this);
        // Starts ticked; initChoice sets it again from the loaded rows.
        cbox_choose_all.setChecked(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        StatusBarUtils.setStatusBarFontColor(getActivity(), true);
        if (isFirst) {
            isFirst = false;
            showLoadingDialog(LoadingMode.CONTENT);
        } else {
            showLoadingDialog(LoadingMode.DIALOG);
        }
        // The cart is reloaded on every resume, and initChoice keeps each row's tick across
        // reloads.
        cart.cartList(getUserInfo().get("m_id"), CartFgt.this);
        tv_message_circle_copy.setVisibility(MessageUtils.getInstance().isHaveUnread() ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Pairs with the receiver registration in initialize.
        unReadMessageReceiverUtils.unRegistUnReadMessageReceiver();
    }


    @Override
    public void onHttpSucceed(Response response, String result) {
        super.onHttpSucceed(response, result);
        // All three cart requests share this callback, so the request URL decides which branch
        // applies.
        String url = response.request().urlString();
        Map<String, String> json = JsonUtils.parseJSONObjectToMap(result);
        String code = json.get("code");
        String message = json.get("message");
        if (code.equals("200")) {
            if (url.contains("Cart/cartList")) {
                Map<String, String> data = JsonUtils.parseJSONObjectToMap(json.get("data"));
                String not_read_msg = data.get("not_read_msg");
                Log.i("RRL", "not_read_msg:" + not_read_msg);
                ArrayList<Map<String, String>> cart_list = JsonUtils.parseJSONArrayToMapList(data.get("cart_list"));
                // Ticks are merged before notifying so the adapter binds rows with their final
                // choice values.
                initChoice(cart_list);
                cartGoodsAdapter.notifyDataSetChanged();
            } else if (url.contains("Cart/deleteCart")) {
                showToast(message);
                // Removes the row recorded when delete was tapped; the list changes only after the
                // server confirms.
                goodsList.remove(choiceIndex);
                cartGoodsAdapter.notifyDataSetChanged();
                countPrice();
            } else if (url.contains("Cart/editCart")) {
                showToast(message);
                // The displayed quantity changes only on success, to the value sent with the edit
                // request.
                goodsList.get(choiceIndex).put("cart_num", String.valueOf(choiceNum));
                cartGoodsAdapter.notifyDataSetChanged();
                countPrice();
            }
        } else {
            showToast(message);
        }
        // Ends the pull-to-refresh state for every reply, including non-200 codes.
        plv_goods.onCompletedSucceed();
    }


    /**
     * Moves the current rows into oldeList, replaces them with the new rows, and gives each new
     * row the tick of a previous row with the same cart_id. Otherwise the row is ticked. Example:
     * old A choice "0" and B choice "1", new load A and C, so A gets "0" and C gets "1".
     */
    private void initChoice(ArrayList<Map<String, String>> cart_list) {
        oldeList.clear();
        while (ListUtils.getSize(goodsList) > 0) {
            oldeList.add(goodsList.remove(0));
        }

        goodsList.clear();
        goodsList.addAll(cart_list);

        for (int i = 0; i < ListUtils.getSize(goodsList); i++) {
            // New rows default to ticked; a cart_id match below may overwrite this.
            goodsList.get(i).put("choice", "1");
            for (int j = 0; j < ListUtils.getSize(oldeList); j++) {
                if (goodsList.get(i).get("cart_id").equals(oldeList.get(j).get("cart_id"))) {
                    if (oldeList.get(j).get("choice") == null) {
                        goodsList.get(i).put("choice", "1");
                    } else {
                        goodsList.get(i).put("choice", oldeList.get(j).get("choice"));
                    }

                }

            }
        }

        // Hides the select-all and pay bar when the cart is empty.
        linlay_bottom.setVisibility(ListUtils.getSize(goodsList) == 0 ? View.GONE : View.VISIBLE);
        cbox_choose_all.setChecked(isAllChoice());
        countPrice();
    }

    /**
     * Writes the same tick to every row, then redraws the list because many checkboxes change.
     */
    private void setAllChoice(boolean choice) {
        for (int i = 0; i < ListUtils.getSize(goodsList); i++) {
            goodsList.get(i).put("choice", choice ? "1" : "0");
        }
        cartGoodsAdapter.notifyDataSetChanged();
        countPrice();
    }

    /**
     * The tapped checkbox already shows its new state, so only the select-all box and the total
     * are refreshed, without a redraw.
     */
    private void setChoice(int position, boolean choice) {
        goodsList.get(position).put("choice", choice ? "1" : "0");
        cbox_choose_all.setChecked(isAllChoice());
        countPrice();
    }

    /**
     * Returns true for an empty list, since no row is unticked.
     */
    private boolean isAllChoice() {
        for (int i = 0; i < ListUtils.getSize(goodsList); i++) {
            if (!goodsList.get(i).get("choice").equals("1")) {
                return false;
            }
        }
        return true;
    }

    /**
     * Sums cart_num and goods_price times cart_num over ticked rows. Example: a 12.5 row with
     * quantity 2 ticked and a 3 row with quantity 1 unticked gives num 2, a total of 25.0, and the
     * button text 去结算(2).
     */
    private void countPrice() {
        price = 0;
        int num = 0;
        for (int i = 0; i < ListUtils.getSize(goodsList); i++) {
            if (goodsList.get(i).get("choice").equals("1")) {
                num += Integer.parseInt(goodsList.get(i).get("cart_num"));
                price += Double.parseDouble(goodsList.get(i).get("goods_price")) * Integer.parseInt(goodsList.get(i).get("cart_num"));
            }
        }
        // Rounded to the cent, so the total shown and sent carries no binary fraction noise.
        price = Math.round(price * 100) / 100.0;
        tv_total_price.setText("￥" + price);
        fbtn_goto_pay.setText("去结算(" + num + ")");
        // Pay is enabled only for a positive total, so ticked rows that all cost zero leave it
        // disabled and grey.
        if (price > 0) {
            fbtn_goto_pay.setEnabled(true);
            fbtn_goto_pay.setButtonColor(getResources().getColor(R.color.color_red));
            fbtn_goto_pay.setTextColor(getResources().getColor(R.color.color_white));
        } else {
            fbtn_goto_pay.setEnabled(false);
            fbtn_goto_pay.setButtonColor(getResources().getColor(R.color.color_font_gray));
            fbtn_goto_pay.setTextColor(getResources().getColor(R.color.color_white));
        }
    }

    @OnClick({R.id.tv_sign_copy, R.id.framlay_message_copy, R.id.cbox_choose_all, R.id.fbtn_goto_pay})
    public void onClick(View v) {
        switch (v.getId()) {
            // The sign and message entries send logged-out users to the login screen first.
            case R.id.tv_sign_copy:
                if (!isLogin()) {
                    startActivity(LoginAty.class, null);
                    return;
                }
                DialogUtils.showSignDialog(CartFgt.this);
                break;
            case R.id.framlay_message_copy:
                if (!isLogin()) {
                    startActivity(LoginAty.class, null);
                    return;
                }
                startActivity(MessageCenterAty.class, null);
                break;
            case R.id.cbox_choose_all:
                // By the time the click is delivered, the checkbox has already toggled, so
                // isChecked is the new state applied to all rows.
                setAllChoice(cbox_choose_all.isChecked());
                break;
            case R.id.fbtn_goto_pay:
                Bundle bundle = new Bundle();
                bundle.putInt("type", 1);
                // getInfo runs here, before goods_info is read on the next line, because it is
                // what fills goods_info.
                bundle.putString("info", getInfo());
                bundle.putString("goods_info", goods_info);
                bundle.putString("price", String.valueOf(price));
                startActivity(ConfirmOrderAty.class, bundle);
                break;
            default:
                break;
        }
    }


    /**
     * Collects the ticked rows, returns them whole as JSON, and stores the reduced per-item form
     * in goods_info.
     */
    private String getInfo() {
        List<Map<String, String>> infoList = new ArrayList<Map<String, String>>();
        for (int i = 0; i < ListUtils.getSize(goodsList); i++) {
            if (goodsList.get(i).get("choice").equals("1")) {
                infoList.add(goodsList.get(i));
            }
        }
        String info = JsonUtils.parseMapListToJson(infoList);
        goods_info = getGoods_info(infoList);
        return info;
    }


    /**
     * Builds one map per ticked row with goods_id, product_id, cart_id and number, taken from
     * cart_num, and returns them as a JSON list.
     */
    private String getGoods_info(List<Map<String, String>> infoList) {
        List<Map<String, String>> goods_infoList = new ArrayList<Map<String, String>>();
        for (int i = 0; i < ListUtils.getSize(infoList); i++) {
            Map<String, String> data = new HashMap<>();
            data.put("goods_id", infoList.get(i).get("goods_id"));
            data.put("product_id", infoList.get(i).get("product_id"));
            data.put("number", infoList.get(i).get("cart_num"));
            data.put("cart_id", infoList.get(i).get("cart_id"));
            goods_infoList.add(data);
        }
        return JsonUtils.parseMapListToJson(goods_infoList);
    }

    @Override
    public void onRefresh(PtrLayout ptrLayout) {
        cart.cartList(getUserInfo().get("m_id"), CartFgt.this);
    }

    private class CartGoodsAdapter extends BaseAdapter {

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

        /**
         * Reuses row views through a Holder stored as the view tag, and rebinds data and listeners
         * on each call because a recycled view can show a different position.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            Holder holder = null;
            if (convertView == null) {
                holder = new Holder();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_cart_goods, parent, false);
                ViewUtils.inject(holder, convertView);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            final Map<String, String> data = getItem(position);

            // The divider is hidden under the last row only.
            holder.view_divider.setVisibility(position == getCount() - 1 ? View.GONE : View.VISIBLE);
            // Picasso is called only for a non-empty logo URL, and ic_default is shown if loading
            // fails.
            if (data.get("goods_logo").length() > 0) {
                Picasso.with(getActivity()).load(data.get("goods_logo")).error(R.drawable.ic_default).into(holder.imgv_left);
            }
            holder.cbox_choose_item.setChecked(data.get("choice").equals("1"));
            // Final copy so the click listener can read the checkbox's state after the click.
            final Holder holder1 = holder;
            holder.cbox_choose_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setChoice(position, holder1.cbox_choose_item.isChecked());
                }
            });
            holder.tv_good_name.setText(data.get("goods_name"));
            // An empty attr_msg makes the type line INVISIBLE rather than GONE, so the row keeps
            // its height.
            if (data.get("attr_msg").length() > 0) {
                holder.tv_goods_type.setVisibility(View.VISIBLE);
                holder.tv_goods_type.setText("款型：" + data.get("attr_msg"));
            } else {
                holder.tv_goods_type.setVisibility(View.INVISIBLE);
            }
            holder.tv_now_price.setText("¥" + data.get("goods_price"));
            holder.tv_goods_num.setText(data.get("cart_num"));
            holder.iv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is stored before the request so the delete reply removes this
                    // row.
                    choiceIndex = position;
                    showLoadingDialog(LoadingMode.DIALOG);
                    cart.deleteCart(data.get("cart_id"), CartFgt.this);
                }
            });
            holder.iv_reduce.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int num = Integer.parseInt(data.get("cart_num"));
                    // Quantity cannot go below 1 here; at 1 the tap does nothing, and removing the
                    // row takes the delete button. Example: 3 sends an edit for 2.
                    if (num != 1) {
                        choiceNum = num - 1;
                        choiceIndex = position;
                        showLoadingDialog(LoadingMode.DIALOG);
                        cart.editCart(data.get("cart_id"), String.valueOf(choiceNum), CartFgt.this);
                    }
                }
            });
            holder.iv_plus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int num = Integer.parseInt(data.get("cart_num"));
                    // No upper limit is checked here; the server reply decides whether the new
                    // count is accepted.
                    choiceNum = num + 1;
                    choiceIndex = position;
                    showLoadingDialog(LoadingMode.DIALOG);
                    cart.editCart(data.get("cart_id"), String.valueOf(choiceNum), CartFgt.this);
                }
            });

            return convertView;
        }

        /**
         * Fields are filled by ViewUtils.inject from the matching ids in item_cart_goods.
         */
        class Holder {
            @ViewInject(R.id.imgv_left)
            private ImageView imgv_left;
            @ViewInject(R.id.view_divider)
            private View view_divider;
            @ViewInject(R.id.tv_good_name)
            private TextView tv_good_name;
            @ViewInject(R.id.tv_goods_type)
            private TextView tv_goods_type;
            @ViewInject(R.id.tv_now_price)
            private TextView tv_now_price;
            @ViewInject(R.id.tv_goods_num)
            private TextView tv_goods_num;
            @ViewInject(R.id.iv_delete)
            private ImageView iv_delete;
            @ViewInject(R.id.iv_reduce)
            private ImageView iv_reduce;
            @ViewInject(R.id.iv_plus)
            private ImageView iv_plus;
            @ViewInject(R.id.cbox_choose_item)
            private CheckBox cbox_choose_item;
        }
    }

}
