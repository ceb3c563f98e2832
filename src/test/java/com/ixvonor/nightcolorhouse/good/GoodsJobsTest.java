/*
 * Exercises the goods detail screens (normal, group-buy, auction and points goods), the comment
 * list and the discount-package screen by clicking through real activities under Robolectric.
 * After each step it reads the server replacement's rows through State. A test takes a member id
 * from ShopJobsTest.member, opens a screen with an id extra, and waits for the screen's
 * asynchronous fill. It then follows the intents the screen starts, using Host.next or
 * ShopJobsTest.follow and confirm. Rows a test adds to State for its own ids are removed in a
 * finally block, even when an assertion fails. The private helpers open goods pages, pick spec
 * options and reach the comment lists held in fragments.
 */
package com.ixvonor.nightcolorhouse.good;

import static com.ixvonor.nightcolorhouse.index.ShopJobsTest.confirm;
import static com.ixvonor.nightcolorhouse.index.ShopJobsTest.follow;
import static com.ixvonor.nightcolorhouse.index.ShopJobsTest.member;
import static com.ixvonor.nightcolorhouse.Host.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.utils.DataUtils;
import com.android.widget.refresh.PtrListView;
import com.ixvonor.nightcolorhouse.Host;
import com.ixvonor.nightcolorhouse.R;
import com.ixvonor.nightcolorhouse.cart.ConfirmOrderAty;
import com.ixvonor.nightcolorhouse.community.ShowPigImageAty;
import com.ixvonor.nightcolorhouse.main.LoginAty;
import com.ixvonor.nightcolorhouse.video.VideoPayAty;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.State;

/** The goods detail pages and what is bought from them, driven through the real screens against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class GoodsJobsTest {

    @Before
    public void server() {
        Host.server();
    }

    @Test
    public void goodsDetailChoosesSkuCollectsAddsToCartAndBuys() throws Exception {
        String mId = member("13200000021");
        ActivityController<NormalGoodDetailAty> c = Robolectric.buildActivity(NormalGoodDetailAty.class,
                new Intent().putExtra("goods_id", "1")).setup();
        NormalGoodDetailAty aty = c.get();
        TextView badge = (TextView) aty.findViewById(R.id.tv_cart_num);
        // A badge reading "0" marks the end of the page's cart-count load for a member whose cart
        // starts empty.
        assertTrue(Host.until(() -> "0".contentEquals(badge.getText()), 5000));
        assertEquals("159.00", ((TextView) aty.findViewById(R.id.tv_price)).getText().toString());
        // the gallery opens its pictures
        ViewGroup pages = (ViewGroup) ((ViewGroup) aty.findViewById(R.id.banner)).getChildAt(0);
        // The gallery pager holds the two pictures of goods 1, and tapping its first page starts
        // ShowPigImageAty.
        assertEquals(2, ((android.support.v4.view.ViewPager) pages).getAdapter().getCount());
        pages.getChildAt(0).performClick();
        next(aty, ShowPigImageAty.class);
        // blue (+10) and L (+5) cost 174.00; two of them go to the cart
        Dialog spec = spec(aty, 1, 2);
        assertEquals("174.00", ((TextView) spec.findViewById(R.id.tv_price)).getText().toString());
        spec.findViewById(R.id.iv_add).performClick();
        spec.findViewById(R.id.btn_add_cart).performClick();
        assertTrue(Host.until(() -> "已加入购物车".equals(ShadowToast.getTextOfLatestToast()), 5000));
        Map<String, Object> row = State.get().findAll("cart", "m_id", mId).get(0);
        // The server stores this colour-and-size pick as product 6, and the badge follows the
        // server's count.
        assertEquals("6", row.get("product_id"));
        assertEquals(2L, State.num(row.get("cart_num")));
        assertEquals("2", badge.getText().toString());
        assertEquals(View.VISIBLE, badge.getVisibility());
        // red L is out of stock, and the server refuses more than the stock left
        spec(aty, 0, 2).findViewById(R.id.btn_add_cart).performClick();
        assertEquals("该商品暂无库存", ShadowToast.getTextOfLatestToast());
        spec(aty, 1, 2).findViewById(R.id.btn_add_cart).performClick();
        assertTrue(Host.until(() -> "库存不足".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertEquals(2L, State.num(row.get("cart_num")));
        assertEquals("2", badge.getText().toString());
        // buy now orders the chosen SKU
        spec(aty, 0, 1).findViewById(R.id.btn_buy).performClick();
        // Colour 0 with size 1 is sent as product 2; confirm takes the order screen through to
        // payment, and the stored order's goods price is read back.
        Intent order = next(aty, ConfirmOrderAty.class);
        assertTrue(order.getStringExtra("goods_info").contains("\"product_id\":\"2\""));
        Intent pay = confirm(Robolectric.buildActivity(ConfirmOrderAty.class, order).setup().get());
        assertEquals("159.00", State.get().find("order", "id", pay.getStringExtra("order_id")).get("goods_price"));
        // collect, then uncollect
        aty.findViewById(R.id.cbx_collection).performClick();
        // The collection checkbox toggles a row in the server's collect table for this member: one
        // row after the first click, none after the second.
        assertTrue(Host.until(() -> State.get().findAll("collect", "m_id", mId).size() == 1, 5000));
        aty.findViewById(R.id.cbx_collection).performClick();
        assertTrue(Host.until(() -> State.get().findAll("collect", "m_id", mId).isEmpty(), 5000));
        // an emptied cart hides the badge on return, and a cart filled elsewhere shows it again
        State.get().table("cart").remove(row);
        c.pause().stop().restart().start().resume();
        assertTrue(Host.until(() -> "0".contentEquals(badge.getText()), 5000));
        // A cart filled through the server API while the page is covered must show 1, with the
        // badge visible, on the next return.
        Host.call("Cart/addCart", "m_id", mId, "goods_id", "3", "product_id", "0", "num", "1");
        c.pause().stop().restart().start().resume();
        assertTrue(Host.until(() -> "1".contentEquals(badge.getText()), 5000));
        assertEquals(View.VISIBLE, badge.getVisibility());
    }

    @Test
    public void allCommentsAreCountedAndSortedByScore() {
        List<Map<String, Object>> added = new ArrayList<>();
        // Three comments on goods 1320 with scores 5, 3 and 1. The all tab (rbtn_1) counts three,
        // and the bad tab (rbtn_4) counts only the score-1 one.
        for (String score : new String[]{"5", "3", "1"}) {
            Map<String, Object> c = new LinkedHashMap<>();
            c.put("goods_id", "1320");
            c.put("m_id", "");
            c.put("nickname", "买家" + score);
            c.put("com_score", score);
            c.put("com_content", "评价" + score);
            c.put("com_picture", new ArrayList<>());
            // insert returns the stored row, which is kept so the finally block removes exactly
            // these.
            added.add(State.get().insert("comment", c));
        }
        try {
            AllCommentAty aty = Robolectric.buildActivity(AllCommentAty.class, new Intent().putExtra("goods_id", "1320")).setup().get();
            assertTrue(Host.until(() -> ((TextView) aty.findViewById(R.id.rbtn_1)).getText().toString().equals("全部(3)"), 5000));
            assertEquals("差评(1)", ((TextView) aty.findViewById(R.id.rbtn_4)).getText().toString());
            // Both ends of the score range appear on the all tab; on the bad tab 评价1 appears and
            // 评价5 must not.
            assertTrue(Host.until(() -> comments(aty, "1").contains("评价5") && comments(aty, "1").contains("评价1"), 5000));
            aty.findViewById(R.id.rbtn_4).performClick();
            assertTrue(Host.until(() -> comments(aty, "4").contains("评价1"), 5000));
            assertFalse(comments(aty, "4").contains("评价5"));
        } finally {
            State.get().table("comment").removeAll(added);
        }
    }

    @Test
    public void detailClickIdsReachTheirCases() throws Exception {
        member("13200000022");
        // CALL_PHONE is granted so the phone-buy confirmation can start its dial intent.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        NormalGoodDetailAty aty = open("1");
        aty.findViewById(R.id.linlay_product_info).performClick();
        // Product info opens a dialog whose text includes the material of goods 1.
        assertTrue(Host.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString().contains("雪纺"));
        aty.findViewById(R.id.tv_look_all_comment).performClick();
        assertEquals("1", next(aty, AllCommentAty.class).getStringExtra("goods_id"));
        aty.findViewById(R.id.linlay_combination).performClick();
        assertEquals("1", next(aty, DiscountCombinationAty.class).getStringExtra("goods_id"));
        aty.findViewById(R.id.tv_buy_now).performClick();
        // The package row's buy button starts ConfirmOrderAty with pack_id 1 and type 4, rather
        // than the goods_info that btn_buy sends.
        Intent pack = next(aty, ConfirmOrderAty.class);
        assertEquals("1", pack.getStringExtra("pack_id"));
        assertEquals(4, pack.getIntExtra("type", 0));
        aty.findViewById(R.id.linlay_tel_buy).performClick();
        // Phone and SMS buys each ask first; only the dialog's confirm button starts the intent
        // whose tel: data or sms_body is checked.
        ShadowDialog.getLatestDialog().findViewById(com.android.R.id.android_dialog_confirm).performClick();
        assertEquals("tel:400-000-0000", shadowOf(aty).getNextStartedActivity().getDataString());
        aty.findViewById(R.id.linlay_sms_buy).performClick();
        ShadowDialog.getLatestDialog().findViewById(com.android.R.id.android_dialog_confirm).performClick();
        assertEquals("我要订购一款：碎花连衣裙 ¥159.00", shadowOf(aty).getNextStartedActivity().getStringExtra("sms_body"));
        NormalGoodDetailAty video = open("2");
        // Goods 2 has a video: its frame is shown, and a tap leads to the paid-video screen.
        assertEquals(View.VISIBLE, video.findViewById(R.id.framlay_video).getVisibility());
        video.findViewById(R.id.framlay_video).performClick();
        next(video, VideoPayAty.class);
        // the group-buy page binds the same numbers
        GroupBuyGoodDetailAty group = Robolectric.buildActivity(GroupBuyGoodDetailAty.class, new Intent().putExtra("g_b_id", "1")).setup().get();
        assertTrue(Host.until(() -> Host.texts(group.getWindow().getDecorView()).contains("休闲外套"), 5000));
        group.findViewById(R.id.tv_look_all_comment).performClick();
        // The group-buy page for group 1 points at goods 4, so its comment link carries "4" and
        // its product info shows that goods' material.
        assertEquals("4", next(group, AllCommentAty.class).getStringExtra("goods_id"));
        group.findViewById(R.id.linlay_product_info).performClick();
        assertTrue(Host.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString().contains("聚酯纤维"));
    }

    @Test
    public void discountCombinationIsOrderedAsAPackage() throws Exception {
        String mId = member("13200000023");
        DiscountCombinationAty aty = Robolectric.buildActivity(DiscountCombinationAty.class, new Intent().putExtra("goods_id", "1")).setup().get();
        ViewGroup packs = (ViewGroup) ((ViewGroup) aty.findViewById(R.id.ptr_lv)).getChildAt(1);
        // Child 1 of ptr_lv is taken as the list of packages; the wait ends when it holds two
        // package rows.
        assertTrue(Host.until(() -> packs.getChildCount() == 2, 5000));
        assertTrue(Host.texts(packs.getChildAt(1)).contains("浪漫套装"));
        packs.getChildAt(1).findViewById(R.id.btn_add_cart).performClick();
        // The second package is bought through its button; the stored order must carry this
        // member, pack 2, the package price 499.00 and its two goods.
        Intent pay = confirm(follow(aty, ConfirmOrderAty.class));
        Map<String, Object> order = State.get().find("order", "id", pay.getStringExtra("order_id"));
        assertEquals(mId, order.get("m_id"));
        assertEquals("2", order.get("pack_id"));
        assertEquals("499.00", order.get("order_price"));
        assertEquals(2, ((List<?>) order.get("goods_list")).size());
        // a guest is sent to log in first
        new DataUtils().setBoolean(aty, "isLogin", false);
        packs.getChildAt(0).findViewById(R.id.btn_add_cart).performClick();
        next(aty, LoginAty.class);
    }

    /**
     * A goods without pictures opens on each detail page and is bought from it, its price keeps every
     * group's default after a pull; a goods that is gone offers nothing to buy; the group buy shows a
     * cart filled elsewhere; the points page's comments come back from their first page.
     */
    @SuppressWarnings("unchecked")
    @Test
    public void detailPagesOfAGoodsWithoutPictures() throws Exception {
        String mId = member("13200000024");
        // Goods 1349 is not in State. The page stays on its loading dialog, and buy and
        // add-to-cart open nothing new, as the unchanged latest dialog shows.
        NormalGoodDetailAty gone = Robolectric.buildActivity(NormalGoodDetailAty.class, new Intent().putExtra("goods_id", "1349")).setup().get();
        Dialog loading = ShadowDialog.getLatestDialog();
        gone.findViewById(R.id.btn_buy).performClick();
        gone.findViewById(R.id.btn_add_cart).performClick();
        assertTrue(ShadowDialog.getLatestDialog() == loading);
        State s = State.get();
        // Goods 1340 is a copy of goods 1 without pictures. The price groups, the size group and
        // its option list are each copied before being changed, so the row of goods 1 itself is
        // left as it was.
        Map<String, Object> goods = new LinkedHashMap<>(s.find("goods", "goods_id", "1"));
        goods.put("goods_id", "1340");
        goods.put("goods_gallery", new ArrayList<>());
        List<Map<String, Object>> groups = new ArrayList<>((List<Map<String, Object>>) goods.get("price_attr_new_list"));
        Map<String, Object> size = new LinkedHashMap<>(groups.get(1));
        List<Object> sizes = new ArrayList<>((List<Object>) size.get("attr_group"));
        Collections.reverse(sizes); // L (+5) first
        size.put("attr_group", sizes);
        groups.set(1, size);
        goods.put("price_attr_new_list", groups);
        // The group-buy, auction and points rows for 1340 are copied from their id-1 rows in the
        // same way and pointed at the new goods.
        Map<String, Object> group = new LinkedHashMap<>(s.find("group_buy", "g_b_id", "1"));
        group.put("g_b_id", "1340");
        group.put("goods_id", "1340");
        Map<String, Object> auction = new LinkedHashMap<>(s.find("auction", "auc_id", "1"));
        auction.put("auc_id", "1340");
        auction.put("goods_id", "1340");
        Map<String, Object> exchange = new LinkedHashMap<>(s.find("exchange_goods", "id", "1"));
        exchange.put("id", "1340");
        exchange.put("goods_gallery", new ArrayList<>());
        // Filled inside the try but declared here, so the finally block can remove whichever
        // comments were inserted.
        List<Map<String, Object>> comments = new ArrayList<>();
        s.table("goods").add(goods);
        s.table("group_buy").add(group);
        s.table("auction").add(auction);
        s.table("exchange_goods").add(exchange);
        try {
            NormalGoodDetailAty aty = open("1340");
            TextView price = (TextView) aty.findViewById(R.id.tv_price);
            // 204.00 is the price with each group's default chosen, now that L comes first; the
            // pull-to-refresh below must not change it.
            assertEquals("204.00", price.getText().toString());
            Host.settle(500); // past the page's own delayed first fill
            View ptr = aty.findViewById(R.id.ptrsv);
            // Host.drag on the scroll view pulls down to start a refresh, and the wait ends once
            // the header's progress view is no longer visible.
            Host.drag(ptr, 20, 300);
            assertTrue(Host.until(() -> !progress(ptr), 5000));
            assertEquals("204.00", price.getText().toString());
            aty.findViewById(R.id.btn_add_cart).performClick();
            // Even without pictures, add-to-cart opens the spec dialog.
            assertTrue(ShadowDialog.getLatestDialog().isShowing());

            ActivityController<GroupBuyGoodDetailAty> c = Robolectric.buildActivity(GroupBuyGoodDetailAty.class,
                    new Intent().putExtra("g_b_id", "1340")).setup();
            GroupBuyGoodDetailAty gb = c.get();
            assertTrue(Host.until(() -> Host.texts(gb.getWindow().getDecorView()).contains("剩余件数：20件"), 5000));
            gb.findViewById(R.id.btn_buy).performClick();
            // With an empty gallery, the order info passed on carries an empty goods_logo.
            assertTrue(next(gb, ConfirmOrderAty.class).getStringExtra("info").contains("\"goods_logo\":\"\""));
            TextView badge = (TextView) gb.findViewById(R.id.tv_cart_num);
            // The badge starts invisible while the cart is empty; after a server-side add and a
            // return to the page, it shows 1.
            assertEquals(View.INVISIBLE, badge.getVisibility());
            Host.call("Cart/addCart", "m_id", mId, "goods_id", "3", "product_id", "0", "num", "1");
            c.pause().stop().restart().start().resume();
            assertTrue(Host.until(() -> "1".contentEquals(badge.getText()), 5000));
            assertEquals(View.VISIBLE, badge.getVisibility());
            AuctionDetailAty auc = Robolectric.buildActivity(AuctionDetailAty.class, new Intent().putExtra("auc_id", "1340")).setup().get();
            assertTrue(Host.until(() -> Host.texts(auc.getWindow().getDecorView()).contains("保证金：¥50.00"), 5000));

            // Twelve comments make two pages: the first load shows 10 rows, and loading more
            // brings the list to 12.
            for (int i = 1; i <= 12; i++) {
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("goods_id", "1340");
                row.put("m_id", "");
                row.put("nickname", "买家");
                row.put("com_score", "5");
                row.put("com_content", "评价" + i);
                row.put("com_picture", new ArrayList<>());
                comments.add(s.insert("comment", row));
            }
            IntegralGoodDetailAty ex = Robolectric.buildActivity(IntegralGoodDetailAty.class,
                    new Intent().putExtra("goods_id", "1340")).setup().get();
            assertTrue(Host.until(() -> Host.texts(ex.getWindow().getDecorView()).contains("保温杯"), 5000));
            ex.findViewById(R.id.btn_buy).performClick();
            assertTrue(next(ex, ConfirmOrderAty.class).getStringExtra("info").contains("\"goods_logo\":\"\""));
            // two pages of comments; shown again, the tab starts from the first page
            ex.findViewById(R.id.rbtn_3).performClick();
            assertTrue(Host.until(() -> commentRows(ex).getCount() == 10, 5000));
            ListView rows = commentRows(ex);
            // Selecting row 9, the last of the first page, scrolls to the end, so the upward drag
            // on the list's parent asks for the next page.
            rows.setSelection(9);
            Host.settle(50);
            View more = (View) rows.getParent();
            Host.drag(more, more.getHeight() - 20, 20);
            assertTrue(Host.until(() -> rows.getCount() == 12, 5000));
            // Switching away and back makes the comment tab start again from its first page of 10.
            ex.findViewById(R.id.rbtn_1).performClick();
            ex.findViewById(R.id.rbtn_3).performClick();
            assertTrue(Host.until(() -> commentRows(ex).getCount() == 10, 5000));
        } finally {
            s.table("goods").remove(goods);
            s.table("group_buy").remove(group);
            s.table("auction").remove(auction);
            s.table("exchange_goods").remove(exchange);
            s.table("comment").removeAll(comments);
        }
    }

    private static NormalGoodDetailAty open(String goodsId) {
        NormalGoodDetailAty aty = Robolectric.buildActivity(NormalGoodDetailAty.class, new Intent().putExtra("goods_id", goodsId)).setup().get();
        // An empty name means the page has not filled yet, so callers get a page whose data is
        // loaded.
        assertTrue(Host.until(() -> ((TextView) aty.findViewById(R.id.tv_name)).getText().length() > 0, 5000));
        return aty;
    }

    /** The comment list of the points goods page's comment tab, as now shown. */
    private static ListView commentRows(IntegralGoodDetailAty aty) {
        // Searches the current fragments for the comment tab that has a view. If there is none
        // yet, a new empty ListView is returned, and its count of 0 keeps the callers' waits
        // polling instead of throwing.
        for (Fragment page : aty.getSupportFragmentManager().getFragments()) {
            if (page instanceof IntegralGoodCommentFgt && page.getView() != null) {
                return ((PtrListView) page.getView().findViewById(R.id.ptr_lv)).getListView();
            }
        }
        return new ListView(aty);
    }

    /** Whether the refresh header of a pull-to-refresh view still shows its progress. */
    private static boolean progress(View ptr) {
        // Child 0 of the pull-to-refresh view is taken as its header, which holds the progress
        // view.
        return ((ViewGroup) ptr).getChildAt(0).findViewById(com.android.R.id.android_ptr_progress).getVisibility() == View.VISIBLE;
    }

    /** Opens the spec dialog from "add to cart" and picks the given colour and size. */
    private static Dialog spec(Activity aty, int colour, int size) {
        // Each call clicks add-to-cart again, so a fresh spec dialog opens; the short settle lets
        // it lay out its option groups.
        aty.findViewById(R.id.btn_add_cart).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        Host.settle(100);
        ViewGroup groups = (ViewGroup) dialog.findViewById(R.id.lv_parameter);
        ((ViewGroup) groups.getChildAt(0).findViewById(R.id.gv_attrs)).getChildAt(colour).performClick();
        ((ViewGroup) groups.getChildAt(1).findViewById(R.id.gv_attrs)).getChildAt(size).performClick();
        return dialog;
    }

    /** The texts of the comment tab of a type ("1" all ... "4" bad). */
    private static List<String> comments(AllCommentAty aty, String type) {
        for (Fragment page : aty.getSupportFragmentManager().getFragments()) {
            // Tabs are told apart by their "type" argument; with no match an empty list is
            // returned, so callers' waits keep polling.
            if (page != null && page.getView() != null && type.equals(page.getArguments().getString("type"))) {
                return Host.texts(page.getView());
            }
        }
        return new ArrayList<>();
    }
}
