/*
 * Drives the order screens end to end under Robolectric against the stub server reached through
 * Host: checkout from the cart, the pay screen for each order kind, the order list and detail,
 * evaluation, and the checks that refuse an order, a coupon or a review. Each test logs in a fresh
 * member and seeds data, either through server calls or by writing into the server state. It then
 * builds activities from the intents the previous screen started and waits on the UI or on the
 * state. The helpers below seed addresses, coupons and orders, find list rows and tab lists, and
 * hand activity results back.
 */
package com.ixvonor.nightcolorhouse.mine.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.net.JsonUtils;
import com.android.widget.refresh.PtrListView;
import com.ixvonor.nightcolorhouse.Host;
import com.ixvonor.nightcolorhouse.R;
import com.ixvonor.nightcolorhouse.cart.ConfirmOrderAty;
import com.ixvonor.nightcolorhouse.good.AllCommentAty;
import com.ixvonor.nightcolorhouse.good.CartAty;
import com.ixvonor.nightcolorhouse.mine.address.AddressAty;
import com.ixvonor.nightcolorhouse.mine.coupon.MineCouponAty;
import com.ixvonor.nightcolorhouse.mine.level.WebViewAty;
import com.ixvonor.nightcolorhouse.mine.minewallet.RechargeAty;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import stubserver.State;

/**
 * The tall screen qualifier matters because a ListView only creates child views for rows that fit
 * on screen, and the tests count and search getChildCount children. With six order rows, a shorter
 * screen would leave some rows without a view.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class OrderJobsTest {

    /** Checkout from the cart: default address, another one chosen, a coupon, the fee; the order is made and goes to pay. */
    @Test
    public void confirmOrderWithChosenAddressAndCoupon() throws Exception {
        // Each test logs in with its own phone number, so rows seeded for one member do not show
        // up in another test's lists.
        String mId = Host.login("13300000011", "e14fcd72fc01736928c70c08a0328de5").get("m_id");
        // The default address, named Road 1, is added first, so the confirm screen opens with it
        // before the second, non-default address is picked.
        address(mId);
        Host.call("Member/addAddress", "m_id", mId, "province_id", "2", "city_id", "201", "area_id", "20101",
                "name", "Work", "phone", "13300000012", "is_default", "", "address", "Road 2");
        // Coupon of value 10 with condition 50: the order total is above 50, so the coupon can be
        // taken at checkout.
        Map<String, Object> coupon = coupon(mId, "10", "50");
        Host.call("Cart/addCart", "m_id", mId, "goods_id", "2", "product_id", "7", "num", "1");

        CartAty cart = Robolectric.buildActivity(CartAty.class).setup().get();
        TextView cartTotal = (TextView) cart.findViewById(R.id.tv_total_price);
        // The cart must show the goods total before the pay button is pressed. Otherwise the
        // confirm screen could be started from a cart that has not loaded yet.
        assertTrue(Host.until(() -> cartTotal.getText().toString().equals("￥69.0"), 5000));
        cart.findViewById(R.id.fbtn_goto_pay).performClick();
        ConfirmOrderAty aty = Robolectric.buildActivity(ConfirmOrderAty.class, next(cart)).setup().get();
        TextView real = (TextView) aty.findViewById(R.id.tv_real_pay);
        // 77.0 is the cart's 69.0 plus the 8.0 freight checked on the next line.
        assertTrue(Host.until(() -> real.getText().toString().equals("￥77.0"), 5000));
        assertEquals("¥8.0", ((TextView) aty.findViewById(R.id.tv_freight)).getText().toString());
        assertTrue(((TextView) aty.findViewById(R.id.tv_address_details)).getText().toString().endsWith("Road 1"));

        aty.findViewById(R.id.linlay_address).performClick();
        // The address picker is built from the intent the confirm screen started, so its result
        // can be routed back through returnResult.
        AddressAty address = Robolectric.buildActivity(AddressAty.class, shadowOf(aty).getNextStartedActivity()).setup().get();
        ListView addresses = ((PtrListView) address.findViewById(R.id.plv_address)).getListView();
        assertTrue(Host.until(() -> addresses.getChildCount() == 2, 5000));
        // Row 1 is the second address, Road 2. Clicking it should finish the picker with that
        // address as its result.
        addresses.getChildAt(1).performClick();
        returnResult(aty, address);
        assertTrue(((TextView) aty.findViewById(R.id.tv_address_details)).getText().toString().endsWith("Road 2"));

        aty.findViewById(R.id.framlay_coupon).performClick();
        MineCouponAty coupons = Robolectric.buildActivity(MineCouponAty.class, shadowOf(aty).getNextStartedActivity()).setup().get();
        ListView couponList = ((PtrListView) coupons.findViewById(R.id.plv_coupon)).getListView();
        assertTrue(Host.until(() -> couponList.getChildCount() == 1, 5000));
        couponList.performItemClick(couponList.getChildAt(0), 0, 0);
        returnResult(aty, coupons);
        // Worked total: 77.0 minus the coupon value 10 gives 67.0, the real pay amount after the
        // coupon comes back.
        assertEquals("￥67.0", real.getText().toString());

        aty.findViewById(R.id.fbtn_confirm).performClick();
        Intent pay = next(aty);
        State s = Host.server().state();
        // The member has placed only this one order, so the first match is the order just made.
        Map<String, Object> order = s.findAll("order", "m_id", mId).get(0);
        assertEquals(PayAty.class.getName(), pay.getComponent().getClassName());
        assertEquals(order.get("id"), pay.getStringExtra("order_id"));
        // Type 4 is the goods-order kind, the same code the pay test uses for a goods order.
        assertEquals("4", pay.getStringExtra("type"));
        assertEquals("67.00", order.get("order_price"));
        assertEquals("Work", order.get("name"));
        // The coupon map returned at seeding is read again here, so the test expects the server to
        // mark that stored coupon as used.
        assertEquals("1", coupon.get("is_use"));
        // Ordering from the cart must also clear the member's cart rows.
        assertTrue(s.findAll("cart", "m_id", mId).isEmpty());
    }

    /**
     * A goods order, an auction deposit, an exchange fee and VIP on the pay screen, and a recharge on its own
     * screen: WeChat (no WeChat app) and Alipay (no Alipay app, gateway out of reach) leave them unpaid; the
     * screens ask the server or show the SDK's failure, and nothing is marked paid.
     */
    @Test
    public void payAnswersUnpaidForEveryKind() throws Exception {
        String mId = Host.login("13300000021", "e14fcd72fc01736928c70c08a0328de5").get("m_id");
        State s = Host.server().state();
        // A goods order, an auction deposit and a VIP order are made through the server. The
        // exchange order has no call here, so it is inserted straight into the state.
        String goods = data(Host.call("Order/addNormalOrder", "m_id", mId, "address_id", address(mId),
                "goods_info", "[{\"goods_id\":\"5\",\"product_id\":\"0\",\"number\":\"1\",\"cart_id\":\"0\"}]",
                "coupon_id", "", "red_bag_id", "")).get("order_id");
        String deposit = data(Host.call("Auction/offer", "m_id", mId, "auc_id", "1", "auc_price", "100000", "remark", "")).get("order_id");
        Map<String, Object> exchange = new LinkedHashMap<>();
        exchange.put("m_id", mId);
        exchange.put("order_sn", "EX" + mId);
        exchange.put("order_price", "10.00");
        exchange.put("status", "0");
        s.insert("exchange_order", exchange);
        String vip = data(Host.call("Vip/addVipOrder", "m_id", mId, "vip_id", "1")).get("order_id");
        // Each pair is the pay-type code and the order id. The exchange id is read back from the
        // same map after the insert, and that map's status is checked at the end.
        String[][] orders = {{"4", goods}, {"2", deposit}, {"3", String.valueOf(exchange.get("id"))}, {"5", vip}};
        for (String[] o : orders) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), PayAty.class)
                    .putExtra("type", o[0]).putExtra("order_id", o[1]).putExtra("order_price", "1");
            ActivityController<PayAty> c = Robolectric.buildActivity(PayAty.class, intent).setup();
            // The toast record is cleared before each pay, so the wait below can only match a
            // failure raised by this pay.
            ShadowToast.reset();
            c.get().findViewById(R.id.fbtn_pay).performClick();
            waitLoaded();
            // Pausing and resuming mimics coming back from the payment app. The test then expects
            // the failure toast and the screen still open.
            c.pause().resume();
            assertTrue(o[0], Host.until(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()), 5000));
            assertFalse(c.get().isFinishing());
        }
        ActivityController<RechargeAty> rc = Robolectric.buildActivity(RechargeAty.class).setup();
        RechargeAty recharge = rc.get();
        ListView packages = ((PtrListView) recharge.findViewById(R.id.plv_money_type)).getListView();
        assertTrue(Host.until(() -> packages.getChildCount() > 0, 5000));
        packages.performItemClick(packages.getChildAt(0), 0, 0);
        recharge.findViewById(R.id.tv_pay_type).performClick();
        // The pay-way dialog opened just above supplies the radio button that picks the payment
        // method for the recharge.
        ShadowDialog.getLatestDialog().findViewById(R.id.radio2).performClick();
        ShadowToast.reset();
        recharge.findViewById(R.id.fbtn_sure).performClick();
        // One recharge order in the state shows the pay button reached the server before the
        // failure check.
        assertTrue(Host.until(() -> s.findAll("recharge_order", "m_id", mId).size() == 1, 5000));
        waitLoaded();
        rc.pause().resume();
        assertTrue(Host.until(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertEquals("0", s.findAll("recharge_order", "m_id", mId).get(0).get("status"));
        // The clock is moved ten seconds forward before the last pay screen is built.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
        // The last pay screen uses the goods order again, this time choosing the zhifubao option
        // before paying.
        PayAty aty = Robolectric.buildActivity(PayAty.class, new Intent().putExtra("type", "4").putExtra("order_id", goods)
                .putExtra("order_price", "1")).setup().get();
        ShadowToast.reset();
        aty.findViewById(R.id.framlay_zhifubao).performClick();
        aty.findViewById(R.id.fbtn_pay).performClick();
        // The longer limit allows for the SDK to give up on the unreachable gateway. Only the
        // presence of some toast is checked, not its text.
        assertTrue(Host.until(() -> ShadowToast.getTextOfLatestToast() != null, 20000));
        assertFalse(aty.isFinishing());
        // Every kind stays at status 0, so no path above marked an order paid.
        assertEquals("0", s.find("order", "id", goods).get("status"));
        assertEquals("0", s.find("deposit_order", "id", deposit).get("status"));
        assertEquals("0", s.find("vip_order", "id", vip).get("status"));
        assertEquals("0", exchange.get("status"));
    }

    /**
     * My orders from the order centre: the all tab lists an order in each state with its label and actions,
     * the to-pay tab only the unpaid one; pay, logistics, confirm receipt, evaluate, cancel and delete act from
     * the rows, and a row opens its detail.
     */
    @Test
    public void myOrdersListByStatusWithTheirActions() throws Exception {
        String mId = Host.login("13300000031", "e14fcd72fc01736928c70c08a0328de5").get("m_id");
        String addressId = address(mId);
        String[] ids = new String[6];
        for (int i = 0; i < 6; i++) {
            // Statuses 0 to 5 give one order in each state. The expected labels below, in the same
            // order, are to pay, to ship, to receive, to review, completed and cancelled.
            ids[i] = order(mId, addressId, String.valueOf(i));
        }
        OrderCenterAty center = Robolectric.buildActivity(OrderCenterAty.class).setup().get();
        center.findViewById(R.id.tv_goods_order).performClick();
        MineOrderAty aty = Robolectric.buildActivity(MineOrderAty.class, next(center)).setup().get();
        ListView all = tabList(aty, 0);
        assertTrue(Host.until(() -> all.getChildCount() == 6, 5000));
        String[] shown = {"[待付款, 取消订单, 立即支付]", "[待发货, 等待发货]", "[待收货, 查看物流, 确认收货]",
                "[待评价, 查看物流, 立即评价]", "[已完成, 查看物流, 删除订单]", "[已取消, 删除订单]"};
        for (int i = 0; i < 6; i++) {
            List<String> texts = Host.texts(row(all, ids[i]));
            // The body's texts are removed so only the row's header and action texts are left.
            // subList(1) then drops the first of them, which the expected lists leave out.
            texts.removeAll(Host.texts(row(all, ids[i]).findViewById(R.id.linlay_body)));
            assertEquals(shown[i], texts.subList(1, texts.size()).toString());
        }
        ListView unpaid = tabList(aty, 1);
        assertTrue(Host.until(() -> unpaid.getChildCount() == 1, 5000));
        // The to-pay tab must list only the status-0 order.
        assertEquals("待付款", ((TextView) unpaid.getChildAt(0).findViewById(R.id.tv_state)).getText().toString());

        row(all, ids[0]).findViewById(R.id.fbtn_right_btn).performClick();
        Intent pay = next(aty);
        assertEquals(PayAty.class.getName(), pay.getComponent().getClassName());
        assertEquals(ids[0], pay.getStringExtra("order_id"));
        row(all, ids[2]).findViewById(R.id.tv_left_btn).performClick();
        WebViewAty logistics = Robolectric.buildActivity(WebViewAty.class, next(aty)).setup().get();
        // The logistics URL carries the delivery company code and the SF-prefixed number that
        // order() stored for this order.
        assertEquals("https://m.kuaidi100.com/result.jsp?com=shunfeng&nu=SF" + ids[2], next(logistics).getDataString());
        row(all, ids[3]).findViewById(R.id.fbtn_right_btn).performClick();
        assertEquals(EvaluateAty.class.getName(), next(aty).getComponent().getClassName());
        // A click on the body, not on a button, opens the row's detail with its order id.
        row(all, ids[1]).findViewById(R.id.linlay_body).performClick();
        assertEquals(ids[1], next(aty).getStringExtra("order_id"));

        State s = Host.server().state();
        row(all, ids[2]).findViewById(R.id.fbtn_right_btn).performClick();
        // Confirming receipt moves the status from 2 to 3. waitLoaded then lets the refresh dialog
        // close before the next click.
        assertTrue(Host.until(() -> "3".equals(s.find("order", "id", ids[2]).get("status")), 5000));
        waitLoaded();
        row(all, ids[0]).findViewById(R.id.tv_left_btn).performClick();
        // Cancelling the unpaid order moves it from 0 to 5.
        assertTrue(Host.until(() -> "5".equals(s.find("order", "id", ids[0]).get("status")), 5000));
        waitLoaded();
        row(all, ids[4]).findViewById(R.id.fbtn_right_btn).performClick();
        // Deleting the completed order drops the all tab from six rows to five.
        assertTrue(Host.until(() -> all.getChildCount() == 5, 5000));
        assertEquals("订单已删除", ShadowToast.getTextOfLatestToast());
        // After the reload, the rows show the new states set by the cancel and confirm actions
        // above.
        assertEquals("已取消", ((TextView) row(all, ids[0]).findViewById(R.id.tv_state)).getText().toString());
        assertEquals("待评价", ((TextView) row(all, ids[2]).findViewById(R.id.tv_state)).getText().toString());
    }

    /**
     * The order detail shows the order and the actions of its state: cancel turns it cancelled and delete
     * closes it; confirm receipt turns a shipped one to review, with logistics and evaluate.
     */
    @Test
    public void orderDetailShowsTheOrderAndActsOnIt() throws Exception {
        String mId = Host.login("13300000041", "e14fcd72fc01736928c70c08a0328de5").get("m_id");
        String addressId = address(mId);
        // The unpaid order is at status 0 and the shipped one at status 2.
        String unpaid = order(mId, addressId, "0"), shipped = order(mId, addressId, "2");
        State s = Host.server().state();
        OrderDetailsAty aty = Robolectric.buildActivity(OrderDetailsAty.class,
                new Intent().putExtra("order_id", unpaid)).setup().get();
        TextView state = (TextView) aty.findViewById(R.id.tv_state);
        assertTrue(Host.until(() -> state.getText().toString().equals("待付款"), 5000));
        assertEquals("￥99.00", ((TextView) aty.findViewById(R.id.tv_real)).getText().toString());
        // The address line joins the region names of the ids used by address() with the street
        // text.
        assertEquals("北京市北京市东城区Road 1", ((TextView) aty.findViewById(R.id.tv_address_details)).getText().toString());
        assertEquals("取消订单", ((TextView) aty.findViewById(R.id.tv_left_btn)).getText().toString());
        aty.findViewById(R.id.tv_left_btn).performClick();
        assertTrue(Host.until(() -> state.getText().toString().equals("已取消"), 5000));
        // A cancelled order keeps no left button. The right button is now the delete, which closes
        // the screen.
        assertEquals(View.GONE, aty.findViewById(R.id.tv_left_btn).getVisibility());
        aty.findViewById(R.id.fbtn_right_btn).performClick();
        assertTrue(Host.until(() -> aty.isFinishing(), 5000));
        // Deletion is a flag on the order, so the row is still found in the state.
        assertEquals("1", s.find("order", "id", unpaid).get("is_delete"));

        OrderDetailsAty received = Robolectric.buildActivity(OrderDetailsAty.class,
                new Intent().putExtra("order_id", shipped)).setup().get();
        TextView state2 = (TextView) received.findViewById(R.id.tv_state);
        assertTrue(Host.until(() -> state2.getText().toString().equals("待收货"), 5000));
        received.findViewById(R.id.tv_left_btn).performClick();
        assertEquals(WebViewAty.class.getName(), next(received).getComponent().getClassName());
        received.findViewById(R.id.fbtn_right_btn).performClick();
        // After receipt the same right button turns into evaluate, so the second click opens the
        // evaluate screen.
        assertTrue(Host.until(() -> state2.getText().toString().equals("待评价"), 5000));
        received.findViewById(R.id.fbtn_right_btn).performClick();
        assertEquals(EvaluateAty.class.getName(), next(received).getComponent().getClassName());
    }

    /** A received order is evaluated with stars, text and a picture; the comment then shows on the goods. */
    @Test
    public void evaluateReceivedOrderShowsOnTheGoods() throws Exception {
        String mId = Host.login("13300000051", "e14fcd72fc01736928c70c08a0328de5").get("m_id");
        // The order is at status 3, the to-review state, so the detail offers evaluate on its
        // right button.
        String id = order(mId, address(mId), "3");
        OrderDetailsAty detail = Robolectric.buildActivity(OrderDetailsAty.class, new Intent().putExtra("order_id", id)).setup().get();
        assertTrue(Host.until(() -> ((TextView) detail.findViewById(R.id.tv_state)).getText().toString().equals("待评价"), 5000));
        detail.findViewById(R.id.fbtn_right_btn).performClick();
        EvaluateAty aty = Robolectric.buildActivity(EvaluateAty.class, next(detail)).setup().get();
        ((RatingBar) evaluateRow(aty).findViewById(R.id.rating_bar)).setRating(2);
        ((ViewGroup) evaluateRow(aty).findViewById(R.id.mgv_photo)).getChildAt(0).findViewById(R.id.iv_photo).performClick();
        // Choosing the photo option starts a picker activity for a result. The test answers that
        // request itself below.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_photo).performClick();
        // A 40 by 40 PNG written to the cache dir plays the part of the picked image.
        File png = new File(aty.getCacheDir(), "pick.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The picker's pending request is answered with RESULT_OK and the file URI, as a gallery
        // app would return it.
        shadowOf(aty).receiveResult(shadowOf(aty).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(png)));
        // The photo grid must grow from one child to two once the picture is taken in, before the
        // review is sent.
        assertTrue(Host.until(() -> ((ViewGroup) evaluateRow(aty).findViewById(R.id.mgv_photo)).getChildCount() == 2, 5000));
        ((EditText) evaluateRow(aty).findViewById(R.id.etxt_content)).setText("Warm and soft 1330");
        aty.findViewById(R.id.tv_confirm).performClick();
        assertTrue(Host.until(aty::isFinishing, 5000));
        assertEquals("评价成功", ShadowToast.getTextOfLatestToast());
        // A sent review moves the order from 3 to 4, completed.
        assertEquals("4", Host.server().state().find("order", "id", id).get("status"));
        Map<String, Object> comment = Host.server().state().find("comment", "order_id", id);
        // String.valueOf compares the score as text whatever type the state stores. It must match
        // the two stars set above.
        assertEquals("2", String.valueOf(comment.get("com_score")));
        assertEquals(1, ((List<?>) comment.get("com_picture")).size());

        // The review is looked up on goods 5, the goods every order() order holds.
        AllCommentAty comments = Robolectric.buildActivity(AllCommentAty.class, new Intent().putExtra("goods_id", "5")).setup().get();
        assertTrue(Host.until(() -> Host.texts(comments.getWindow().getDecorView()).contains("Warm and soft 1330"), 5000));
    }

    /** Without an address no order is made; a coupon below its condition is not taken; a review needs text. */
    @Test
    public void orderNeedsAddressCouponConditionAndReviewText() throws Exception {
        String mId = Host.login("13300000061", "e14fcd72fc01736928c70c08a0328de5").get("m_id");
        // Coupon of value 50 with condition 1000: the 99.0 order below does not reach the
        // condition.
        coupon(mId, "50", "1000");
        // The confirm screen is built directly from an intent carrying the price and goods JSON,
        // with no cart. The member has no address yet.
        ConfirmOrderAty aty = Robolectric.buildActivity(ConfirmOrderAty.class, new Intent().putExtra("type", 1).putExtra("price", "99.0")
                .putExtra("info", "[{\"goods_logo\":\"\",\"goods_name\":\"x\",\"cart_num\":\"1\",\"goods_price\":\"99.00\"}]")
                .putExtra("goods_info", "[{\"goods_id\":\"5\",\"product_id\":\"0\",\"number\":\"1\",\"cart_id\":\"0\"}]")).setup().get();
        // The freight text becomes non-empty once the screen has loaded, so the address checks
        // below are not made too early.
        assertTrue(Host.until(() -> ((TextView) aty.findViewById(R.id.tv_freight)).getText().length() > 0, 5000));
        assertEquals(View.VISIBLE, aty.findViewById(R.id.tv_add_address).getVisibility());
        aty.findViewById(R.id.fbtn_confirm).performClick();
        // The missing-address toast stops the order before any call, so the state holds no order
        // for this member.
        assertEquals("请选择收货地址", ShadowToast.getTextOfLatestToast());
        assertTrue(Host.server().state().findAll("order", "m_id", mId).isEmpty());
        aty.findViewById(R.id.framlay_coupon).performClick();
        MineCouponAty coupons = Robolectric.buildActivity(MineCouponAty.class, shadowOf(aty).getNextStartedActivity()).setup().get();
        ListView couponList = ((PtrListView) coupons.findViewById(R.id.plv_coupon)).getListView();
        assertTrue(Host.until(() -> couponList.getChildCount() == 1, 5000));
        couponList.performItemClick(couponList.getChildAt(0), 0, 0);
        // Picking a coupon whose condition is above the order price must leave the picker open
        // rather than return it.
        assertFalse(coupons.isFinishing());

        // Only now is an address added, so the first half of the test ran with none.
        String id = order(mId, address(mId), "3");
        EvaluateAty evaluate = Robolectric.buildActivity(EvaluateAty.class, new Intent().putExtra("order_id", id)
                .putExtra("goods", "[{\"goods_id\":\"5\",\"goods_logo\":\"\",\"goods_name\":\"x\"}]")).setup().get();
        EditText review = evaluateRow(evaluate).findViewById(R.id.etxt_content);
        review.setText("typed then cleared");
        // Typing and then clearing leaves the content field empty after an edit, and the submit
        // must still refuse it.
        review.setText("");
        evaluate.findViewById(R.id.tv_confirm).performClick();
        assertEquals("请输入所有评价内容", ShadowToast.getTextOfLatestToast());
        // The empty-content toast keeps the evaluate screen open.
        assertFalse(evaluate.isFinishing());
    }

    /**
     * Takes the first row of the evaluate list. Every order here holds one goods, so there is one
     * row.
     */
    private static View evaluateRow(EvaluateAty aty) {
        return ((ViewGroup) aty.findViewById(R.id.llv_evaluate)).getChildAt(0);
    }

    /** An order of goods 5 made through the server, then put in the given status as the back office would. */
    private static String order(String mId, String addressId, String status) throws Exception {
        // The order is created through the normal server call. Its status and delivery fields are
        // then written into the stored map, skipping the pay and ship steps.
        String id = data(Host.call("Order/addNormalOrder", "m_id", mId, "address_id", addressId,
                "goods_info", "[{\"goods_id\":\"5\",\"product_id\":\"0\",\"number\":\"1\",\"cart_id\":\"0\"}]",
                "coupon_id", "", "red_bag_id", "")).get("order_id");
        // The order map found in the state is changed in place, and later reads in the tests see
        // the new status.
        Map<String, Object> o = Host.server().state().find("order", "id", id);
        o.put("status", status);
        o.put("delivery_company_code", "shunfeng");
        o.put("delivery_sn", "SF" + id);
        return id;
    }

    /** The list of the order tab at index (tabs made so far by the pager). */
    private static ListView tabList(MineOrderAty aty, int index) {
        ((RadioButton) ((RadioGroup) aty.findViewById(R.id.radioGroup)).getChildAt(index)).setChecked(true);
        // Waits briefly so the pager can switch to the checked tab and create its fragment before
        // it is looked up.
        Host.settle(50);
        // The tag follows the android:switcher:pagerId:index form that the pager adapter gives its
        // fragments. A tab that has not been created yet gives no fragment.
        View tab = aty.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + index).getView();
        return ((PtrListView) tab.findViewById(R.id.plv_goods)).getListView();
    }

    /** The shown row of the order with this id. */
    private static View row(ListView list, String id) {
        // Rows are matched by the order-number label built from the stored order_sn. The position
        // is not used because the list order is not fixed here.
        String sn = "订单编号：" + Host.server().state().find("order", "id", id).get("order_sn");
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((TextView) list.getChildAt(i).findViewById(R.id.tv_order_number)).getText().toString().equals(sn)) {
                return list.getChildAt(i);
            }
        }
        // Fails the test when the order has no row among the visible children.
        throw new AssertionError("no row " + sn);
    }

    /** Adds the member's default address; returns its id. */
    private static String address(String mId) throws Exception {
        // Adds the address as the default. The lookup below runs by m_id, and in the shown tests
        // it is called while this is the member's only address.
        Host.call("Member/addAddress", "m_id", mId, "province_id", "1", "city_id", "101", "area_id", "10101",
                "name", "Home", "phone", "13300000000", "is_default", "1", "address", "Road 1");
        // The id is turned into text because the state may store it as a number, while the server
        // calls take strings.
        return String.valueOf(Host.server().state().find("address", "m_id", mId).get("id"));
    }

    /** Gives the member a usable coupon (type 1). */
    private static Map<String, Object> coupon(String mId, String value, String condition) {
        // The coupon is written straight into the state, with no server call. The inserted map is
        // returned so tests can read fields the server changes, such as is_use.
        Map<String, Object> coupon = new LinkedHashMap<>();
        coupon.put("m_id", mId);
        coupon.put("type", "1");
        coupon.put("value", value);
        coupon.put("condition", condition);
        // The end time is far enough ahead that the coupon counts as unexpired.
        coupon.put("end_time", "4102444800");
        return Host.server().state().insert("coupon", coupon);
    }

    private static Map<String, String> data(String reply) {
        // The reply is parsed twice: first the outer JSON object, then its data field as an object
        // of its own, from which callers read order_id.
        return JsonUtils.parseJSONObjectToMap(JsonUtils.parseJSONObjectToMap(reply).get("data"));
    }

    /** Waits until the screen's loading dialog is gone. */
    private static void waitLoaded() {
        // Waits until the latest dialog, the screen's loading dialog, is no longer showing, so the
        // next click does not land while a request is still in flight.
        assertTrue(Host.until(() -> !ShadowDialog.getLatestDialog().isShowing(), 5000));
    }

    /** Waits for the next screen the activity starts. */
    private static Intent next(Activity from) {
        // A one-element array holds the result because a lambda can only capture effectively final
        // locals. The array lets the poll keep the intent it pulled out.
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so each call of next consumes one
        // started screen.
        assertTrue(Host.until(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null, 5000));
        return next[0];
    }

    /** Hands the result a screen set back to the one that started it, as Android does on finish. */
    private static void returnResult(Activity to, Activity from) {
        // The returning screen must already be finishing. Its result code and intent are then
        // delivered to the starter for its pending startActivityForResult request.
        assertTrue(from.isFinishing());
        shadowOf(to).receiveResult(shadowOf(to).getNextStartedActivityForResult().intent,
                shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }
}
