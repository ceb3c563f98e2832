/*
 * Shows a confirm-order screen for one of four order kinds, chosen by the intent's "type" extra.
 * initialize reads the goods, price and ids from the intent, hides the rows that kind does not
 * use, binds GoodsAdapter, and asks the server for the default address and delivery fee.
 * onHttpSucceed turns that reply into the address block and the totals. onActivityResult updates
 * the address or recomputes the payable amount when a picker returns, and the confirm button sends
 * the order request that matches the type. Every order-creation reply opens PayAty with the
 * returned ids and closes this screen; the price fields are shared state that each recomputation
 * reads.
 */
package com.ixvonor.nightcolorhouse.cart;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.annotation.OnClick;
import com.android.annotation.ViewInject;
import com.android.annotation.ViewUtils;
import com.android.app.LoadingMode;
import com.android.net.JsonUtils;
import com.android.utils.ListUtils;
import com.android.widget.listview.LinearListView;
import com.squareup.okhttp.Response;
import com.squareup.picasso.Picasso;
import com.ixvonor.nightcolorhouse.BaseAty;
import com.ixvonor.nightcolorhouse.R;
import com.ixvonor.nightcolorhouse.http.ExchangeGoods;
import com.ixvonor.nightcolorhouse.http.Member;
import com.ixvonor.nightcolorhouse.http.Order;
import com.ixvonor.nightcolorhouse.mine.address.AddressAty;
import com.ixvonor.nightcolorhouse.mine.cashcoupon.CashCouponAty;
import com.ixvonor.nightcolorhouse.mine.coupon.MineCouponAty;
import com.ixvonor.nightcolorhouse.mine.order.PayAty;
import com.ixvonor.nightcolorhouse.utils.StatusBarUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Every network reply for this screen arrives in onHttpSucceed, so the screen's flow depends on
 * the request URL rather than on separate callbacks.
 */
public class ConfirmOrderAty
    extends BaseAty
{
   @ViewInject(R.id.linlay_title)
   private LinearLayout linlay_title;

   @ViewInject(R.id.tv_add_address)
   private TextView tv_add_address;

   @ViewInject(R.id.tv_name_phone)
   private TextView tv_name_phone;

   @ViewInject(R.id.tv_address_details)
   private TextView tv_address_details;

   @ViewInject(R.id.llv_goods)
   private LinearListView llv_goods;

   @ViewInject(R.id.tv_freight)
   private TextView tv_freight;

   @ViewInject(R.id.tv_total_price)
   private TextView tv_total_price;

   @ViewInject(R.id.tv_coupon)
   private TextView tv_coupon;

   @ViewInject(R.id.tv_cash_coupon)
   private TextView tv_cash_coupon;

   @ViewInject(R.id.tv_total)
   private TextView tv_total;

   @ViewInject(R.id.tv_real)
   private TextView tv_real;

   @ViewInject(R.id.tv_real_pay)
   private TextView tv_real_pay;

   @ViewInject(R.id.framlay_coupon)
   private FrameLayout framlay_coupon;

   @ViewInject(R.id.framlay_cash_coupon)
   private FrameLayout framlay_cash_coupon;

   @ViewInject(R.id.framlay_total_price)
   private FrameLayout framlay_total_price;

   /**
    * Used only for the default-address request; order and exchangeGoods carry the order-creation
    * requests.
    */
   private Member member;

   //列表数据
   private List<Map<String, String>> goodsList = new ArrayList<>();

   /**
    * Quantity for a group-buy order, taken from the "cart_num" entry of the info object.
    */
   private String number;

   //订单信息
   private String goods_info;

   //合计金额
   private double totle_price;

   //应付金额
   private double order_price;

   //优惠券id
   private String coupon_id;

   //现金券id
   private String red_bag_id;

   //优惠券金额
   private double coupon_value = 0;

   //现金券金额
   private double red_bag_value = 0;

   //商品金额
   private double goods_price;

   //运费
   private double delivery_fee;

   /**
    * Read once in initialize and then checked by initialize, the confirm handler and the adapter
    * to pick layout and request.
    */
   private int type;

   private Order order;

   private ExchangeGoods exchangeGoods;

   /**
    * Holds the exchange goods id from info for type 2, the "g_b_id" extra for type 3, or the
    * "pack_id" extra for type 4; it stays null for type 1.
    */
   private String id;

   /**
    * Set only by initAddress; while it is null or empty the confirm button refuses to submit.
    */
   private String address_id;

   /**
    * Request codes for the address, coupon and cash-coupon pickers, matched again in
    * onActivityResult.
    */
   private static final int ADDRESS = 16;
   private static final int COUPON = 17;
   private static final int CASH_COUPON = 18;

   @Override
   protected int setContentLayoutById()
   {
      return R.layout.aty_confirm_order;
   }

   @Override
   protected void initialize()
   {
      hideTitleBar();
      StatusBarUtils.setStatusBarTranslucent(this, linlay_title);
      StatusBarUtils.setStatusBarFontColor(this, true);
      member = new Member();
      order = new Order();
      exchangeGoods = new ExchangeGoods();

      //订单类型 1正常订单 2兑换商品 3拼团 4套餐
      type = getIntent().getIntExtra("type", 1);
      if (type == 1)
      {
         //订单商品信息
         String info = getIntent().getStringExtra("info");
         // Double.parseDouble needs a numeric "price" extra here and for types 3 and 4; a missing
         // extra throws, so callers must always send it.
         goods_price = Double.parseDouble(getIntent().getStringExtra("price"));
         if (info != null && info.length() > 0)
         {
            // For type 1 the info extra is a JSON array of goods, while types 2 and 3 send a
            // single JSON object.
            goodsList.addAll(JsonUtils.parseJSONArrayToMapList(info));
         }

      }

      else if (type == 2)
      {
         // Exchange orders never set goods_price, so it stays 0 and the totals computed later
         // reduce to the delivery fee alone.
         framlay_total_price.setVisibility(View.GONE);
         framlay_coupon.setVisibility(View.GONE);
         framlay_cash_coupon.setVisibility(View.GONE);
         String info = getIntent().getStringExtra("info");
         if (info != null && info.length() > 0)
         {
            Map<String, String> data = JsonUtils.parseJSONObjectToMap(info);
            id = data.get("id");
            goodsList.add(data);
         }
      }

      else if (type == 3)
      {
         goods_price = Double.parseDouble(getIntent().getStringExtra("price"));
         framlay_coupon.setVisibility(View.GONE);
         framlay_cash_coupon.setVisibility(View.GONE);
         String info = getIntent().getStringExtra("info");
         id = getIntent().getStringExtra("g_b_id");
         if (info != null && info.length() > 0)
         {
            Map<String, String> data = JsonUtils.parseJSONObjectToMap(info);
            // The group-buy quantity is kept separately because addGroupBuyOrder sends it as its
            // own parameter.
            number = data.get("cart_num");
            goodsList.add(JsonUtils.parseJSONObjectToMap(info));
         }
      }

      else if (type == 4)
      {
         goods_price = Double.parseDouble(getIntent().getStringExtra("price"));
         framlay_coupon.setVisibility(View.GONE);
         framlay_cash_coupon.setVisibility(View.GONE);
         String info = getIntent().getStringExtra("info");
         id = getIntent().getStringExtra("pack_id");
         if (info != null && info.length() > 0)
         {
            goodsList.addAll(JsonUtils.parseJSONArrayToMapList(info));
         }

      }

      // The adapter reads goodsList directly, so every branch above must fill the list before this
      // line.
      llv_goods.setAdapter(new GoodsAdapter());

      // The raw goods_info string is sent with the default-address request and, for type 1, is
      // later edited and submitted with the order.
      goods_info = getIntent().getStringExtra("goods_info");
      Log.e("aaaa","goods_info = "+goods_info);

      showLoadingDialog(LoadingMode.CONTENT);
      // The type is sent as text; the reply comes back to onHttpSucceed under the
      // "Member/getDefaultAddress" URL.
      member.getDefaultAddress(getUserInfo().get("m_id"), String.valueOf(type), goods_info, this);
   }

   @Override
   public void onHttpSucceed(Response response, String strResult)
   {
      super.onHttpSucceed(response, strResult);
      // The URL substring is the only way to tell which request this reply belongs to.
      String url = response.request().urlString();
      Map<String, String> jsonMap = JsonUtils.parseJSONObjectToMap(strResult);
      String code = jsonMap.get("code");
      String message = jsonMap.get("message");
      // Only the code "200" goes on; any other code shows the server's message and leaves the
      // screen as it was.
      if (code.equals("200"))
      {
         if (url.contains("Member/getDefaultAddress"))
         {
            Map<String, String> map = JsonUtils.parseJSONObjectToMap(jsonMap.get("data"));
            Map<String, String> address_list = JsonUtils.parseJSONObjectToMap(map.get("address_list"));
            // The delivery fee always comes from this reply, even when no default address exists.
            delivery_fee = Double.parseDouble(map.get("delivery_fee"));
            tv_freight.setText("¥" + delivery_fee);

            // When no default address exists the add-address prompt is shown and address_id stays
            // unset, so confirm will ask for an address.
            if (map.get("have_default_address").equals("1"))
            {
               initAddress(address_list);
            }

            else
            {
               tv_add_address.setVisibility(View.VISIBLE);
               tv_name_phone.setVisibility(View.GONE);
               tv_address_details.setVisibility(View.GONE);

            }

            tv_total_price.setText("￥" + goods_price);
            // Rounds to two decimals through cents, e.g. fee 8 and goods 99.9 give 107.9 × 100 =
            // 10790.000000000002, round gives 10790, / 100.0 gives 107.9.
            totle_price = Math.round((delivery_fee + goods_price) * 100) / 100.0;
            tv_total.setText("合计￥" + totle_price);

            // Coupon values are still 0 at this point unless a picker already returned, so the
            // payable amount usually equals the total here.
            order_price = Math.round((delivery_fee + goods_price - coupon_value - red_bag_value) * 100) / 100.0;
            tv_real.setText("￥" + order_price);
            tv_real_pay.setText("￥" + order_price);

         }

         else if (url.contains("ExchangeGoods/addExchangeOrder"))
         {
            Map<String, String> map = JsonUtils.parseJSONObjectToMap(jsonMap.get("data"));
            Bundle bundle = new Bundle();
            // The amount passed to PayAty for an exchange order is the delivery fee, with type
            // "3", because no order price is read from this reply.
            bundle.putString("order_price", String.valueOf(delivery_fee));
            bundle.putString("order_id", map.get("order_id"));
            bundle.putString("type", "3");
            startActivity(PayAty.class, bundle);
            finish();

         }

         else if (url.contains("Order/addGroupBuyOrder"))
         {
            Log.e("aaa", jsonMap.get("data"));
            Map<String, String> map = JsonUtils.parseJSONObjectToMap(jsonMap.get("data"));
            Bundle bundle = new Bundle();
            bundle.putString("order_sn", map.get("order_sn"));
            bundle.putString("order_price", map.get("order_price"));
            bundle.putString("order_id", map.get("order_id"));
            // Group-buy, package and normal orders all pass the server's order_price and the type
            // "4" to PayAty.
            bundle.putString("type", "4");
            startActivity(PayAty.class, bundle);
            finish();
         }

         else if (url.contains("Order/addPackageOrder"))
         {
            Log.e("aaa", jsonMap.get("data"));
            Map<String, String> map = JsonUtils.parseJSONObjectToMap(jsonMap.get("data"));
            Bundle bundle = new Bundle();
            bundle.putString("order_sn", map.get("order_sn"));
            bundle.putString("order_price", map.get("order_price"));
            bundle.putString("order_id", map.get("order_id"));
            bundle.putString("type", "4");
            startActivity(PayAty.class, bundle);
            finish();
         }

         else if (url.contains("Order/addNormalOrder"))
         {
            Log.e("aaa", jsonMap.get("data"));
            Map<String, String> map = JsonUtils.parseJSONObjectToMap(jsonMap.get("data"));
            Bundle bundle = new Bundle();
            bundle.putString("order_sn", map.get("order_sn"));
            bundle.putString("order_price", map.get("order_price"));
            bundle.putString("order_id", map.get("order_id"));
            bundle.putString("type", "4");
            startActivity(PayAty.class, bundle);
            finish();
         }

      }

      else
      {
         showToast(message);
      }

   }

   /**
    * Switches the address block from the add prompt to filled text and records the id later sent
    * with the order; the name and phone are separated by four tabs and the region parts are joined
    * with no separator.
    */
   private void initAddress(Map<String,String> address_old)
   {
      tv_add_address.setVisibility(View.GONE);
      tv_name_phone.setVisibility(View.VISIBLE);
      tv_address_details.setVisibility(View.VISIBLE);
      address_id = address_old.get("id");
      tv_name_phone.setText(address_old.get("name") + "\t\t\t\t" + address_old.get("phone"));
      tv_address_details.setText(address_old.get("province_name") + address_old.get("city_name") + address_old.get("area_name") + address_old.get("address"));
   }

   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data)
   {
      super.onActivityResult(requestCode, resultCode, data);
      // A cancelled picker leaves every value unchanged.
      if (resultCode == Activity.RESULT_OK)
      {
         switch (requestCode)
         {
            case ADDRESS:
               // AddressAty returns the chosen address as a JSON object under "info", in the same
               // shape as the default address.
               Map<String, String> address = JsonUtils.parseJSONObjectToMap(data.getStringExtra("info"));

               initAddress(address);

               break;

            case COUPON:
               coupon_id = data.getStringExtra("coupon_id");
               coupon_value = data.getDoubleExtra("coupon_value", 0);
               // Only the payable amount changes; the other discount is kept. For example, fee 8,
               // goods 100, coupon 10 and cash coupon 5 give 93.0, while totle_price stays 108.0.
               order_price = Math.round((delivery_fee + goods_price - coupon_value - red_bag_value) * 100) / 100.0;
               tv_real.setText("￥" + order_price);
               tv_real_pay.setText("￥" + order_price);
               // The label reads as a "spend limit, minus value" rule, using the limit string
               // returned by the picker.
               tv_coupon.setText("满" + data.getStringExtra("limit") + "减" + coupon_value + "元");
               break;

            case CASH_COUPON:
               red_bag_id = data.getStringExtra("red_bag_id");
               red_bag_value = data.getDoubleExtra("red_bag_value", 0);
               order_price = Math.round((delivery_fee + goods_price - coupon_value - red_bag_value) * 100) / 100.0;
               tv_real.setText("￥" + order_price);
               tv_real_pay.setText("￥" + order_price);
               tv_cash_coupon.setText("满" + data.getStringExtra("limit") + "减" + red_bag_value + "元");
               break;

         }

      }
   }

   @OnClick({R.id.imgv_back, R.id.linlay_address, R.id.framlay_coupon, R.id.framlay_cash_coupon, R.id.fbtn_confirm})
   public void onClick(View view)
   {
      switch (view.getId())
      {
         case R.id.imgv_back:
            finish();
            break;

         case R.id.linlay_address:
            Bundle bundle = new Bundle();
            // The needBack flag is sent with the request; the chosen address comes back through
            // onActivityResult under ADDRESS.
            bundle.putBoolean("needBack", true);
            this.startActivityForResult(AddressAty.class, bundle, ADDRESS);
            break;

         case R.id.framlay_coupon:
            Bundle coupon = new Bundle();
            // Both coupon pickers receive the undiscounted total of goods plus freight, not the
            // current payable amount.
            coupon.putDouble("price", totle_price);
            this.startActivityForResult(MineCouponAty.class, coupon, COUPON);
            break;

         case R.id.framlay_cash_coupon:
            Bundle cash_coupon = new Bundle();
            cash_coupon.putDouble("price", totle_price);
            this.startActivityForResult(CashCouponAty.class, cash_coupon, CASH_COUPON);
            break;

         case R.id.fbtn_confirm:
            // An address is required for all four order kinds before any request is sent.
            if (address_id == null || address_id.length() == 0)
            {
               showToast("请选择收货地址");
            }

            else
            {
               if (type == 1)
               {
                  // The "cart_num" keys are renamed to "number" and the result is stored back, so
                  // a second tap finds nothing left to replace.
                  goods_info = goods_info.replace("cart_num", "number");
                  Log.e("aaa", "goods_info = "+goods_info);
                  showLoadingDialog(LoadingMode.DIALOG);
                  // If no coupon was picked, coupon_id and red_bag_id are null and their values
                  // are sent as "0.0".
                  order.addNormalOrder(getUserInfo().get("m_id"), goods_info, address_id, String.valueOf(goods_price),
                     String.valueOf(order_price), coupon_id, String.valueOf(coupon_value), red_bag_id,
                     String.valueOf(red_bag_value), String.valueOf(delivery_fee), this);
               }else if (type == 2)
               {
                  showLoadingDialog(LoadingMode.DIALOG);
                  Log.e("aaa","   "+id+"   "+address_id+"   "+getUserInfo().get("m_id"));
                  // An exchange order sends only the member, the goods id and the address; no
                  // prices go with it.
                  exchangeGoods.addExchangeOrder(getUserInfo().get("m_id"), id, address_id, this);

               }

               else if (type == 3)
               {
                  showLoadingDialog(LoadingMode.DIALOG);
                  // A group-buy order sends the quantity from info and the delivery fee, but no
                  // goods price.
                  order.addGroupBuyOrder(getUserInfo().get("m_id"), address_id, id, number, String.valueOf(delivery_fee), this);
               }else if (type == 4)
               {
                  showLoadingDialog(LoadingMode.DIALOG);
                  order.addPackageOrder(getUserInfo().get("m_id"),address_id,id,String.valueOf(delivery_fee),this);
               }

            }

            break;

         default:
            break;
      }
   }

   /**
    * Renders goodsList inside the LinearListView, showing points for exchange goods and price and
    * quantity for every other kind.
    */
   private class GoodsAdapter
      extends BaseAdapter
   {

      @Override
      public int getCount()
      {
         return ListUtils.getSize(goodsList);
      }

      @Override
      public Map<String, String> getItem(int position)
      {
         return goodsList.get(position);
      }

      @Override
      public long getItemId(int position)
      {
         // Every row reports id 0, so no row can be told apart by its id.
         return 0;
      }

      @Override
      public View getView(final int position, View convertView, ViewGroup parent)
      {
         Holder holder;
         // A new row view is inflated and its Holder injected only once; recycled views reuse the
         // Holder stored in the tag.
         if (convertView == null)
         {
            holder = new Holder();
            convertView = getLayoutInflater().inflate(R.layout.item_confirm_order, parent, false);
            ViewUtils.inject(holder, convertView);
            convertView.setTag(holder);
         }
         else
         {
            holder = (Holder)convertView.getTag();
         }

         Map<String, String> info = getItem(position);
         // Each goods map must contain "goods_logo"; only non-empty URLs are loaded, and
         // ic_default is shown if loading fails.
         if (info.get("goods_logo").length() > 0)
         {
            Picasso.with(ConfirmOrderAty.this).load(info.get("goods_logo")).error(R.drawable.ic_default).into(holder.imgv_left);
         }

         holder.tv_good_name.setText(info.get("goods_name"));
         // The divider is hidden only under the last row.
         holder.view_divider.setVisibility(position == getCount() - 1 ? View.GONE : View.VISIBLE);

         // Exchange rows show the points cost and a fixed quantity of one; every other kind shows
         // cart_num and goods_price.
         if (type == 2)
         {
            holder.linlay_integral.setVisibility(View.VISIBLE);
            holder.tv_now_price.setVisibility(View.GONE);
            holder.tv_integral.setText(info.get("integral"));
            holder.tv_goods_num.setText("×1");
         }

         else
         {
            holder.linlay_integral.setVisibility(View.GONE);
            holder.tv_now_price.setVisibility(View.VISIBLE);
            holder.tv_goods_num.setText("×" + info.get("cart_num"));
            holder.tv_now_price.setText("¥"+info.get("goods_price"));

         }

         return convertView;
      }

      /**
       * Its fields are filled by ViewUtils.inject from the item_confirm_order layout.
       */
      class Holder
      {
         @ViewInject(R.id.imgv_left)
         private ImageView imgv_left;

         @ViewInject(R.id.tv_good_name)
         private TextView tv_good_name;

         @ViewInject(R.id.tv_now_price)
         private TextView tv_now_price;

         @ViewInject(R.id.tv_goods_num)
         private TextView tv_goods_num;

         @ViewInject(R.id.tv_integral)
         private TextView tv_integral;

         @ViewInject(R.id.linlay_integral)
         private LinearLayout linlay_integral;

         @ViewInject(R.id.view_divider)
         private View view_divider;
      }
   }
}
