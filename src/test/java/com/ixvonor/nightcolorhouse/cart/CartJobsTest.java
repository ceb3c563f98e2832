/*
 * Exercises the cart against the server replacement through CartAty, the MainAty cart tab,
 * ConfirmOrderAty and the goods detail buy dialog. It covers quantity changes, ticking, deleting
 * and checking out. It also covers a refusal above stock, the emptied state, and totals of decimal
 * prices kept to the cent. Totals are read from the screens and row counts from the server's cart
 * table.
 */
package com.ixvonor.nightcolorhouse.cart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.android.widget.refresh.PtrListView;
import com.ixvonor.nightcolorhouse.Host;
import com.ixvonor.nightcolorhouse.MainAty;
import com.ixvonor.nightcolorhouse.R;
import com.ixvonor.nightcolorhouse.good.CartAty;
import com.ixvonor.nightcolorhouse.good.NormalGoodDetailAty;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * A tall 1600dp screen lets every cart row be laid out as a child view, so getChildAt can reach
 * each row.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class CartJobsTest {

    /**
     * The cart screen lists the member's rows; +, -, a row's box and delete act on them; the cart tab
     * shows the same cart and checks out.
     */
    @Test
    public void cartListEditSelectDeleteCheckout() throws Exception {
        String mId = Host.login("13300000001", "e14fcd72fc01736928c70c08a0328de5").get("m_id");
        // Adds two rows: one of goods 2 with product 7, and two of goods 3 with no product.
        Host.call("Cart/addCart", "m_id", mId, "goods_id", "2", "product_id", "7", "num", "1");
        Host.call("Cart/addCart", "m_id", mId, "goods_id", "3", "product_id", "0", "num", "2");
        ActivityController<CartAty> c = Robolectric.buildActivity(CartAty.class).setup();
        CartAty aty = c.get();
        final ListView list = ((PtrListView) aty.findViewById(R.id.plv_goods)).getListView();
        final TextView total = (TextView) aty.findViewById(R.id.tv_total_price);
        assertTrue(Host.until(() -> list.getChildCount() == 2, 5000));
        // The total is 387.0 = 69 for goods 2 plus 2 × 159 for goods 3; the later steps imply
        // these unit prices.
        assertEquals("￥387.0", total.getText().toString());

        list.getChildAt(0).findViewById(R.id.iv_plus).performClick();
        // Plus on the first row, goods 2, adds 69: 387 + 69 = 456, and the server's row now holds
        // 2.
        assertTrue(Host.until(() -> total.getText().toString().equals("￥456.0"), 5000));
        assertEquals("2", Host.server().state().find("cart", "goods_id", "2").get("cart_num"));
        list.getChildAt(1).findViewById(R.id.iv_reduce).performClick();
        // Minus on the second row removes one goods 3: 456 − 159 = 297.
        assertTrue(Host.until(() -> total.getText().toString().equals("￥297.0"), 5000));

        list.getChildAt(0).findViewById(R.id.cbox_choose_item).performClick();
        // Unticking the first row drops its 2 × 69 at once, with no wait: 297 − 138 = 159.
        assertEquals("￥159.0", total.getText().toString());
        // the unticked row stays unticked when the cart comes back, here with one more of the other
        Host.call("Cart/addCart", "m_id", mId, "goods_id", "3", "product_id", "0", "num", "1");
        // Pause and resume reload the cart. The untick must survive, so only the goods 3 row
        // counts: 2 × 159 = 318.
        c.pause().resume();
        assertTrue(Host.until(() -> total.getText().toString().equals("￥318.0"), 5000));
        assertFalse(((CheckBox) list.getChildAt(0).findViewById(R.id.cbox_choose_item)).isChecked());
        // Deleting the unticked goods 2 row leaves one row on the server.
        list.getChildAt(0).findViewById(R.id.iv_delete).performClick();
        assertTrue(Host.until(() -> list.getChildCount() == 1, 5000));
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, Host.server().state().findAll("cart", "m_id", mId).size());

        MainAty main = Robolectric.buildActivity(MainAty.class).setup().get();
        main.findViewById(R.id.rbtn_tab_cart).performClick();
        Host.settle(100);
        // After the tab click, the cart tab's fragment is found by tag tab3, and its list uses the
        // same plv_goods id.
        View tab = main.getSupportFragmentManager().findFragmentByTag("tab3").getView();
        final ListView tabList = ((PtrListView) tab.findViewById(R.id.plv_goods)).getListView();
        assertTrue(Host.until(() -> tabList.getChildCount() == 1, 5000));
        tab.findViewById(R.id.fbtn_goto_pay).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ConfirmOrderAty.class.getName(), next.getComponent().getClassName());
        // Checkout passes the total as text without the currency sign, and the goods info as JSON
        // holding number 2.
        assertEquals("318.0", next.getStringExtra("price"));
        assertTrue(next.getStringExtra("goods_info").contains("\"number\":\"2\""));
    }

    /**
     * The server refuses a quantity above the stock and the row keeps its own; an emptied cart shows its
     * empty view and cannot check out.
     */
    @Test
    public void cartRefusesAboveStockAndEmptiesToItsEmptyView() throws Exception {
        String mId = Host.login("13300000002", "e14fcd72fc01736928c70c08a0328de5").get("m_id");
        // Adds two of goods 1, product 6. The server's stock for it must be below three for plus
        // to be refused.
        Host.call("Cart/addCart", "m_id", mId, "goods_id", "1", "product_id", "6", "num", "2");
        CartAty aty = Robolectric.buildActivity(CartAty.class).setup().get();
        final ListView list = ((PtrListView) aty.findViewById(R.id.plv_goods)).getListView();
        assertTrue(Host.until(() -> list.getChildCount() == 1, 5000));
        list.getChildAt(0).findViewById(R.id.iv_plus).performClick();
        assertTrue(Host.until(() -> "库存不足".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // After the refusal, the row still shows a quantity of 2.
        assertEquals("2", ((TextView) list.getChildAt(0).findViewById(R.id.tv_goods_num)).getText().toString());
        list.getChildAt(0).findViewById(R.id.iv_delete).performClick();
        assertTrue(Host.until(() -> list.getChildCount() == 0, 5000));
        // One more settle lets the empty view and the checkout button update after the last row
        // goes.
        Host.settle(50);
        assertEquals(View.VISIBLE, aty.findViewById(R.id.tv_empty).getVisibility());
        assertTrue(!aty.findViewById(R.id.fbtn_goto_pay).isEnabled());
    }

    /** Decimal prices total to the cent in the cart and on the confirm screen, with no binary noise. */
    @Test
    public void decimalPricesTotalToTheCent() throws Exception {
        String mId = Host.login("13300000003", "e14fcd72fc01736928c70c08a0328de5").get("m_id");
        // Copies goods 3 under a new id with a decimal price and a delivery fee. The copy is added
        // straight to the server table and removed in finally.
        Map<String, Object> goods = new LinkedHashMap<>(Host.server().state().find("goods", "goods_id", "3"));
        goods.put("goods_id", "1341");
        goods.put("goods_price", "1.48");
        goods.put("delivery_fee", "8");
        Host.server().state().table("goods").add(goods);
        try {
            Host.call("Cart/addCart", "m_id", mId, "goods_id", "1341", "product_id", "0", "num", "3");
            CartAty aty = Robolectric.buildActivity(CartAty.class).setup().get();
            TextView total = (TextView) aty.findViewById(R.id.tv_total_price);
            // The total for 3 × 1.48 must read exactly 4.44.
            assertTrue(Host.until(() -> total.getText().toString().equals("￥4.44"), 5000));
            aty.findViewById(R.id.fbtn_goto_pay).performClick();
            Intent next = shadowOf(aty).getNextStartedActivity();
            assertEquals("4.44", next.getStringExtra("price"));
            ConfirmOrderAty order = Robolectric.buildActivity(ConfirmOrderAty.class, next).setup().get();
            TextView real = (TextView) order.findViewById(R.id.tv_real_pay);
            // The confirm screen adds the delivery fee of 8: 4.44 + 8 = 12.44.
            assertTrue(Host.until(() -> real.getText().toString().equals("￥12.44"), 5000));
            assertEquals("合计￥12.44", ((TextView) order.findViewById(R.id.tv_total)).getText().toString());
            // buy now of three sends the same goods price
            NormalGoodDetailAty detail = Robolectric.buildActivity(NormalGoodDetailAty.class, new Intent().putExtra("goods_id", "1341")).setup().get();
            assertTrue(Host.until(() -> ((TextView) detail.findViewById(R.id.tv_name)).getText().length() > 0, 5000));
            detail.findViewById(R.id.btn_buy).performClick();
            Dialog spec = ShadowDialog.getLatestDialog();
            // Starting from the dialog's own count, two adds reach three, so buy now must send the
            // same 3 × 1.48 = 4.44.
            spec.findViewById(R.id.iv_add).performClick();
            spec.findViewById(R.id.iv_add).performClick();
            spec.findViewById(R.id.btn_buy).performClick();
            assertEquals("4.44", shadowOf(detail).getNextStartedActivity().getStringExtra("price"));
        } finally {
            // Removes the added goods even when an assertion fails, so later tests see the table
            // without it.
            Host.server().state().table("goods").remove(goods);
        }
    }
}
