/*
 * Exercises the shop screens end to end under Robolectric: each test builds real activities,
 * drives them with clicks, synthetic touches and editor actions, then polls with Host.until for
 * the asynchronous replies and checks both the views and the rows held in State. Several tests
 * change State directly (extra goods, a deposit-free auction, a removed category, a changed brand)
 * and undo those changes in finally blocks, so a failed assertion does not leave them changed.
 * Shared static helpers carry the flow between screens: member logs in and adds an address, follow
 * builds the next activity from the intent the previous screen started, and confirm walks the
 * order confirm screen through to the payment screen's intent.
 */
package com.ixvonor.nightcolorhouse.index;

import static com.ixvonor.nightcolorhouse.Host.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.widget.refresh.PtrLayout;
import com.android.widget.refresh.PtrScrollView;
import com.ixvonor.nightcolorhouse.Host;
import com.ixvonor.nightcolorhouse.MainAty;
import com.ixvonor.nightcolorhouse.R;
import com.ixvonor.nightcolorhouse.cart.ConfirmOrderAty;
import com.ixvonor.nightcolorhouse.classify.ScreenGoodsAty;
import com.ixvonor.nightcolorhouse.classify.ScreenGoodsNextAty;
import com.ixvonor.nightcolorhouse.good.AuctionDetailAty;
import com.ixvonor.nightcolorhouse.good.GroupBuyGoodDetailAty;
import com.ixvonor.nightcolorhouse.good.IntegralGoodDetailAty;
import com.ixvonor.nightcolorhouse.good.NormalGoodDetailAty;
import com.ixvonor.nightcolorhouse.mine.integral.ExchangeRecordAty;
import com.ixvonor.nightcolorhouse.mine.integral.IntegralShopAty;
import com.ixvonor.nightcolorhouse.mine.order.PayAty;
import com.ixvonor.nightcolorhouse.utils.DataBaseUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.State;

/** The shop's jobs from the home tab and its entries, driven through the real screens against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class ShopJobsTest {

    /**
     * Runs before every test; the tests then read and change the same State that the screens'
     * requests are answered from.
     */
    @Before
    public void server() {
        Host.server();
    }

    @Test
    public void homeShowsBannersCategoriesPromotionsAndPages() {
        // ten more goods than a page, so that load more has a second page to append
        List<Map<String, Object>> goods = State.get().table("goods"), extra = new ArrayList<>();
        // Each copy of the first goods row gets its own id, "13200" through "13209", so the ten
        // copies are distinct rows.
        for (int i = 0; i < 10; i++) {
            Map<String, Object> g = new LinkedHashMap<>(goods.get(0));
            g.put("goods_id", "1320" + i);
            extra.add(g);
        }
        // Appending to the live table list is what makes the server return a second page; the
        // finally block removes the same map objects.
        goods.addAll(extra);
        try {
            MainAty main = Robolectric.buildActivity(MainAty.class).setup().get();
            final AdapterView<?> grid = (AdapterView<?>) main.findViewById(R.id.mgv_good);
            // The first page shows 10 goods; every Host.until in these tests gives the condition
            // up to 5000 ms.
            assertTrue(Host.until(() -> grid.getAdapter().getCount() == 10, 5000));
            PtrScrollView ptr = (PtrScrollView) main.findViewById(R.id.ptrsv);
            // Scrolling to the bottom first means the upward drag below asks for the next page
            // rather than a refresh.
            ptr.getScrollView().scrollTo(0, 100000);
            pull(ptr, false);
            // After one load more the grid holds every goods row, so the second page appended all
            // the rest.
            assertTrue(Host.until(() -> grid.getAdapter().getCount() == goods.size(), 5000));
            ptr.getScrollView().scrollTo(0, 0);
            // A downward drag from the top reloads the first page, replacing the appended rows and
            // bringing the count back to 10.
            pull(ptr, true);
            assertTrue(Host.until(() -> grid.getAdapter().getCount() == 10, 5000));

            ViewGroup hot = (ViewGroup) main.findViewById(R.id.lv_hot);
            assertEquals(2, hot.getChildCount());
            // the countdown runs to the promotion's end by the same clock as the server's
            long left = Long.parseLong(String.valueOf(State.get().table("promote").get(0).get("promote_end_time"))) - System.currentTimeMillis() / 1000;
            long hours = Long.parseLong(((TextView) main.findViewById(R.id.tv_hour)).getText().toString());
            assertTrue(hours + " h shown, " + left / 3600 + " h left", Math.abs(hours - left / 3600) <= 1);
            // The first hot promotion and the banner's first image both open the goods detail for
            // goods_id "1".
            hot.getChildAt(0).performClick();
            assertGoods(main, "1");
            ((ViewGroup) ((ViewGroup) main.findViewById(R.id.banner)).getChildAt(0)).getChildAt(0).performClick();
            assertGoods(main, "1");
            // the category entries open their screens by type
            ViewGroup menu = (ViewGroup) ((ViewGroup) ((ViewGroup) main.findViewById(R.id.banner_menu)).getChildAt(0)).getChildAt(0);
            // One class per entry in display order; the first three entries all open the filtered
            // goods screen.
            Class<?>[] screens = {ScreenGoodsAty.class, ScreenGoodsAty.class, ScreenGoodsAty.class, NewGoodAddAty.class, TopRankGoodAty.class,
                    GroupBuyBoyGirlAty.class, AuctionAty.class, IntegralShopAty.class, HotSaleAty.class};
            for (int i = 0; i < screens.length; i++) {
                menu.getChildAt(i).performClick();
                // getNextStartedActivity consumes the intent it returns, so each iteration sees
                // only the screen that its own click started.
                assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
            }
        } finally {
            // Removes the ten appended copies even when an assertion above has failed.
            goods.removeAll(extra);
        }
    }

    @Test
    public void searchKeepsHistoryAndFindsGoods() {
        // The controller is kept so the same search screen can be paused and resumed after the
        // search.
        ActivityController<SearchGoodAty> back = Robolectric.buildActivity(SearchGoodAty.class).setup();
        SearchGoodAty search = back.get();
        AdapterView<?> hot = (AdapterView<?>) search.findViewById(R.id.mgv_history);
        // The hot-word grid has one item per hot_word row.
        assertTrue(Host.until(() -> hot.getAdapter().getCount() == State.get().table("hot_word").size(), 5000));
        // Tapping the third hot word starts the filtered goods screen with that word as its
        // keywords extra.
        hot.getChildAt(2).findViewById(R.id.tv_name).performClick();
        assertEquals("口红", next(search, ScreenGoodsAty.class).getStringExtra("keywords"));
        EditText box = (EditText) search.findViewById(R.id.etxt_search_copy);
        box.requestFocus();
        // The shadow is told the box has focus so that code reading the activity's current focus
        // finds it.
        shadowOf(search).setCurrentFocus(box);
        box.setText("香水");
        // The search editor action on the box starts the search with the typed word.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ScreenGoodsAty found = (ScreenGoodsAty) follow(search, ScreenGoodsAty.class);
        assertTrue(Host.until(() -> Host.texts(found.findViewById(R.id.mlv_good)).contains("花香香水"), 5000));
        assertFalse(Host.texts(found.findViewById(R.id.mlv_good)).contains("丝绒口红"));
        // back on the search screen, its history list takes the new rows at once
        back.pause().resume();
        // Two history rows: the hot word tapped above and the word typed into the box.
        assertEquals(2, ((AdapterView<?>) search.findViewById(R.id.lv_history)).getCount());
        // the history is kept in the database and shown on the next search screen, newest last
        SearchGoodAty again = Robolectric.buildActivity(SearchGoodAty.class).setup().get();
        AdapterView<?> history = (AdapterView<?>) again.findViewById(R.id.lv_history);
        assertTrue(Host.until(() -> history.getAdapter().getCount() == 2, 5000));
        assertEquals(Arrays.asList("口红", "香水"), Host.texts(history));
        // Deleting a row removes it from the history table as well, leaving one of the two rows.
        history.getChildAt(0).findViewById(R.id.imgv_delete).performClick();
        assertEquals(1, new DataBaseUtils(again).query("select * from history").size());
        // Clearing empties both the list and the history table.
        again.findViewById(R.id.tv_clear).performClick();
        assertEquals(0, history.getAdapter().getCount());
        assertEquals(0, new DataBaseUtils(again).query("select * from history").size());
    }

    @Test
    public void goodsListsShowTheirGoodsAndOpenThem() {
        // Each row: the screen, the name of its first goods, and the goods_id its top button
        // opens; null where that check is skipped.
        Object[][] lists = {{HotSaleAty.class, "丝绒口红", "5"}, {NewGoodAddAty.class, "花香香水", "6"}, {TopRankGoodAty.class, "碎花连衣裙", "3"},
                {TodayHotBugAty.class, "碎花连衣裙", null}};
        for (Object[] list : lists) {
            @SuppressWarnings("unchecked")
            Activity aty = Robolectric.buildActivity((Class<? extends Activity>) list[0]).setup().get();
            ViewGroup rows = (ViewGroup) aty.findViewById(R.id.mlv_good);
            assertTrue(list[0] + "", Host.until(() -> rows.getChildCount() > 0, 5000));
            assertEquals(list[1], ((TextView) rows.getChildAt(0).findViewById(R.id.tv_good_name)).getText().toString());
            rows.getChildAt(0).performClick();
            Intent row = next(aty, NormalGoodDetailAty.class);
            // Maps the goods_id in the started intent back to its State row, proving the row
            // opened the goods it shows.
            assertEquals(list[1], State.get().find("goods", "goods_id", row.getStringExtra("goods_id")).get("goods_name"));
            if (list[2] != null) {
                aty.findViewById(R.id.imgv_top).performClick();
                assertEquals(list[2], next(aty, NormalGoodDetailAty.class).getStringExtra("goods_id"));
            }
        }
        // today's hot buy counts down to the promotions' end and shows the promotion prices
        TodayHotBugAty today = Robolectric.buildActivity(TodayHotBugAty.class).setup().get();
        assertTrue(Host.until(() -> Host.texts(today.findViewById(R.id.mlv_good)).contains("¥99.00"), 5000));
        // A whole hour or more must remain on the countdown, so the promotions end at least an
        // hour ahead.
        assertTrue(Long.parseLong(((TextView) today.findViewById(R.id.tv_hour)).getText().toString()) > 0);
    }

    @Test
    public void goodsListsShowTheCartBadgeOnceTheCartFills() throws Exception {
        // The cart and its badge belong to this logged-in member.
        String mId = member("13200000015");
        List<Activity> screens = new ArrayList<>();
        for (Class<?> screen : Arrays.asList(NewGoodAddAty.class, HotSaleAty.class, TodayHotBugAty.class)) {
            @SuppressWarnings("unchecked")
            Activity aty = Robolectric.buildActivity((Class<? extends Activity>) screen).setup().get();
            // Every screen starts with the badge hidden while the cart is empty.
            assertTrue(screen + "", Host.until(() -> aty.findViewById(R.id.tv_cart_num).getVisibility() == View.INVISIBLE, 5000));
            screens.add(aty);
        }
        // Added straight through the server, so the open screens learn of it only on their next
        // refresh.
        Host.call("Cart/addCart", "m_id", mId, "goods_id", "3", "product_id", "0", "num", "2");
        for (Activity aty : screens) {
            PtrScrollView ptr = (PtrScrollView) aty.findViewById(R.id.ptrsv);
            ptr.getScrollView().scrollTo(0, 0);
            pull(ptr, true);
            TextView badge = (TextView) aty.findViewById(R.id.tv_cart_num);
            // After the refresh each screen shows the cart's quantity of 2.
            assertTrue(aty + "", Host.until(() -> badge.getVisibility() == View.VISIBLE && badge.getText().toString().equals("2"), 5000));
        }
    }

    @Test
    public void groupBuyIsOrderedFromItsList() throws Exception {
        String mId = member("13200000011");
        GroupBuyBoyGirlAty list = Robolectric.buildActivity(GroupBuyBoyGirlAty.class).setup().get();
        ViewGroup rows = (ViewGroup) list.findViewById(R.id.mlv_good);
        // Three group buys are listed; the first row's time text begins with the remaining-time
        // prefix.
        assertTrue(Host.until(() -> rows.getChildCount() == 3, 5000));
        assertTrue(((TextView) rows.getChildAt(0).findViewById(R.id.tv_time)).getText().toString().startsWith("剩余"));
        // one not yet started does not open; the open one does
        rows.getChildAt(1).performClick();
        // The second row has not started, so its click starts no activity.
        assertNull(shadowOf(list).getNextStartedActivity());
        rows.getChildAt(0).findViewById(R.id.fbtn_buy).performClick();
        GroupBuyGoodDetailAty detail = (GroupBuyGoodDetailAty) follow(list, GroupBuyGoodDetailAty.class);
        assertTrue(Host.until(() -> Host.texts(detail.getWindow().getDecorView()).contains("剩余件数：20件"), 5000));
        assertTrue(((TextView) detail.findViewById(R.id.tv_time)).getText().toString().matches("剩余.*:.*"));
        detail.findViewById(R.id.btn_buy).performClick();
        // gb is the live row, so reading last_num after ordering sees the server's change.
        Map<String, Object> gb = State.get().find("group_buy", "g_b_id", "1");
        Intent pay = confirm(follow(detail, ConfirmOrderAty.class));
        Map<String, Object> order = State.get().find("order", "id", pay.getStringExtra("order_id"));
        assertEquals(mId, order.get("m_id"));
        assertEquals("199.00", order.get("order_price"));
        // Ordering one unit lowers the remaining count from 20 to 19.
        assertEquals(19L, State.num(gb.get("last_num")));
    }

    @Test
    public void auctionBidsNeedTheDepositAndRaiseThePrice() throws Exception {
        member("13200000012");
        AuctionAty list = Robolectric.buildActivity(AuctionAty.class).setup().get();
        ViewGroup rows = (ViewGroup) list.findViewById(R.id.mlv_good);
        assertTrue(Host.until(() -> rows.getChildCount() >= 2, 5000));
        rows.getChildAt(0).performClick();
        AuctionDetailAty detail = (AuctionDetailAty) follow(list, AuctionDetailAty.class);
        // The detail shows this auction's deposit of 50.00 once its reply is in.
        assertTrue(Host.until(() -> Host.texts(detail.getWindow().getDecorView()).contains("保证金：¥50.00"), 5000));
        // With a deposit due, the bid raises a dialog whose confirm leads to paying the deposit
        // instead of placing the bid.
        bid(detail, "120");
        Dialog ask = ShadowDialog.getLatestDialog();
        ask.findViewById(com.android.R.id.android_dialog_confirm).performClick();
        Intent pay = next(detail, PayAty.class);
        // Type "2" marks the payment as a deposit; its price is the deposit, not the 120 bid.
        assertEquals("2", pay.getStringExtra("type"));
        assertEquals("50.00", pay.getStringExtra("order_price"));
        assertEquals("50.00", State.get().find("deposit_order", "id", pay.getStringExtra("order_id")).get("order_price"));
        // The end price stays at 100.00 because the bid is not recorded until the deposit is paid.
        assertEquals("100.00", State.get().find("auction", "auc_id", "1").get("end_price"));
        // an auction without a deposit takes bids at once, each at least a step above the last
        Map<String, Object> free = new LinkedHashMap<>(State.get().find("auction", "auc_id", "1"));
        free.put("auc_id", "1320");
        free.put("deposit", "0");
        State.get().table("auction").add(free);
        try {
            AuctionDetailAty open = Robolectric.buildActivity(AuctionDetailAty.class,
                    new Intent().putExtra("auc_id", "1320")).setup().get();
            assertTrue(Host.until(() -> Host.texts(open.getWindow().getDecorView()).contains("保证金：¥0"), 5000));
            bid(open, "150");
            // free is the same map that sits in the table, so the server's update to end_price
            // shows here.
            assertEquals("150.00", free.get("end_price"));
            assertEquals("出价成功", ShadowToast.getTextOfLatestToast());
            assertTrue(Host.until(() -> ((TextView) open.findViewById(R.id.tv_now_price)).getText().toString().equals("¥150.00"), 5000));
            // The accepted bid appears as one row in the bid list.
            assertEquals(1, ((ViewGroup) open.findViewById(R.id.lv_comment)).getChildCount());
            bid(open, "155");
            // After a bid of 150 the lowest accepted bid is 160.00, so 155 is refused by the
            // ten-above rule.
            assertEquals("出价不能低于¥160.00", ShadowToast.getTextOfLatestToast());
        } finally {
            State.get().table("auction").remove(free);
        }
    }

    @Test
    public void dailyCheckInGivesIntegralOncePerDay() throws Exception {
        String mId = member("13200000013");
        MainAty main = Robolectric.buildActivity(MainAty.class).setup().get();
        main.findViewById(R.id.tv_sign).performClick();
        // The sign-in dialog opens only after the server replies.
        assertTrue(Host.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 5000));
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tv_sign).performClick();
        assertTrue(Host.until(() -> dialog.findViewById(R.id.tv_sign_state).getVisibility() == View.VISIBLE, 5000));
        // A member with no integral before signing now holds 5.
        assertEquals(5L, State.num(State.get().member(mId).get("integral")));
        dialog.findViewById(R.id.tv_look_sign_rule).performClick();
        SignRuleAty rule = (SignRuleAty) follow(main, SignRuleAty.class);
        // The rule page is loaded as data with a base URL, so the shadow's last such load holds
        // its HTML.
        assertTrue(Host.until(() -> shadowOf((WebView) rule.findViewById(R.id.webview)).getLastLoadDataWithBaseURL() != null, 5000));
        assertTrue(shadowOf((WebView) rule.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data.contains("签到规则"));
        // signed today: the dialog opens on the signed state, and the server refuses a second sign-in
        main.findViewById(R.id.tv_sign).performClick();
        // The second click opens a new dialog, distinct from the first one.
        assertTrue(Host.until(() -> ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog().isShowing(), 5000));
        // The sign button is gone because today's sign-in is already recorded.
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.tv_sign).getVisibility());
        assertTrue(Host.call("Check/addCheckLog", "m_id", mId).contains("今天已经签到过了"));
    }

    @Test
    public void categoriesLeadToFilteredGoods() {
        MainAty main = Robolectric.buildActivity(MainAty.class).setup().get();
        ((RadioButton) ((ViewGroup) main.findViewById(R.id.rdogroup_tab)).getChildAt(1)).setChecked(true);
        // lv_Left may not exist until the tab's view is built, hence the null check before
        // counting.
        assertTrue(Host.until(() -> main.findViewById(R.id.lv_Left) != null && ((ListView) main.findViewById(R.id.lv_Left)).getChildCount() == 3, 5000));
        ListView left = (ListView) main.findViewById(R.id.lv_Left);
        // Picks the second top-level category.
        left.performItemClick(left.getChildAt(1), 1, 0);
        // Lets the category reply land before reading the right-hand lists.
        Host.settle(100);
        AdapterView<?> types = (AdapterView<?>) main.findViewById(R.id.mgv_goods);
        assertEquals(Arrays.asList("男装专区", "衬衫", "外套"), Host.texts(main.findViewById(R.id.lv_classify)));
        // The second sub-type opens the second-level goods screen for that type.
        types.performItemClick(types.getChildAt(1), 1, 0);
        ScreenGoodsNextAty sub = (ScreenGoodsNextAty) follow(main, ScreenGoodsNextAty.class);
        assertTrue(Host.until(() -> Host.texts(sub.findViewById(R.id.mlv_good)).contains("休闲外套"), 5000));
        assertFalse(Host.texts(sub.findViewById(R.id.mlv_good)).contains("商务衬衫"));
        // a first-level type: sorted by price both ways, then filtered by brand and by video
        ScreenGoodsAty screen = Robolectric.buildActivity(ScreenGoodsAty.class, new Intent().putExtra("fir_g_t_id", "1")).setup().get();
        View goods = screen.findViewById(R.id.mlv_good);
        assertTrue(Host.until(() -> Host.texts(goods).size() > 0, 5000));
        // Each click on radio3 flips the price order, so the two goods swap places between the
        // checks.
        screen.findViewById(R.id.radio3).performClick();
        assertTrue(Host.until(() -> names(goods).equals(Arrays.asList("纯棉T恤", "碎花连衣裙")), 5000));
        screen.findViewById(R.id.radio3).performClick();
        assertTrue(Host.until(() -> names(goods).equals(Arrays.asList("碎花连衣裙", "纯棉T恤")), 5000));
        screen.findViewById(R.id.tv_screen).performClick();
        // The filter dialog is the most recently shown dialog.
        Dialog filter = ShadowDialog.getLatestDialog();
        AdapterView<?> brands = (AdapterView<?>) filter.findViewById(R.id.mgv_brand);
        Host.settle(100);
        assertEquals(Arrays.asList("夜色", "星光"), Host.texts(brands));
        // Picks the second brand, which leaves only 纯棉T恤 in the list.
        brands.performItemClick(brands.getChildAt(1), 1, 0);
        filter.findViewById(R.id.linlay_finish).performClick();
        assertTrue(Host.until(() -> names(goods).equals(Arrays.asList("纯棉T恤")), 5000));
        screen.findViewById(R.id.tv_screen).performClick();
        // Reset clears the brand choice before the video filter is tried on its own.
        filter.findViewById(R.id.fbtn_reset).performClick();
        ((CheckBox) filter.findViewById(R.id.cbox_video)).setChecked(true);
        filter.findViewById(R.id.linlay_finish).performClick();
        // the same goods as the brand filter: wait for the reply itself (the loading dialog goes)
        assertTrue(Host.until(() -> names(goods).equals(Arrays.asList("纯棉T恤")) && !filter.isShowing()
                && !ShadowDialog.getLatestDialog().isShowing(), 5000));
    }

    @Test
    public void categoriesAndBrandsFollowAReloadWithFewer() {
        ActivityController<MainAty> back = Robolectric.buildActivity(MainAty.class).setup();
        MainAty main = back.get();
        ((RadioButton) ((ViewGroup) main.findViewById(R.id.rdogroup_tab)).getChildAt(1)).setChecked(true);
        assertTrue(Host.until(() -> main.findViewById(R.id.lv_Left) != null && ((ListView) main.findViewById(R.id.lv_Left)).getChildCount() == 3, 5000));
        ListView left = (ListView) main.findViewById(R.id.lv_Left);
        // Picks the third category, which is removed from the table just below.
        left.performItemClick(left.getChildAt(2), 2, 0);
        List<Map<String, Object>> types = State.get().table("goods_type");
        Map<String, Object> beauty = State.get().find("goods_type", "goods_type_id", "3"), dress = State.get().find("goods", "goods_id", "1");
        // The index is kept so the finally block puts the category back at the same position.
        int at = types.indexOf(beauty);
        types.remove(beauty);
        try {
            // the last category is gone on return: the first one shows
            back.pause().resume();
            assertTrue(Host.until(() -> left.getChildCount() == 2, 5000));
            assertEquals(Arrays.asList("女装专区", "连衣裙", "T恤"), Host.texts(main.findViewById(R.id.lv_classify)));
            // the picked brand stays picked when a reload drops the brand before it
            for (Class<?> screen : Arrays.asList(ScreenGoodsAty.class, ScreenGoodsNextAty.class)) {
                @SuppressWarnings("unchecked")
                ActivityController<? extends Activity> aty = Robolectric.buildActivity((Class<? extends Activity>) screen,
                        new Intent().putExtra("fir_g_t_id", "1").putExtra("sec_g_t_id", screen == ScreenGoodsAty.class ? null : "12")).setup();
                View goods = aty.get().findViewById(R.id.mlv_good);
                assertTrue(Host.until(() -> Host.texts(goods).size() > 0, 5000));
                aty.get().findViewById(R.id.tv_screen).performClick();
                Dialog filter = ShadowDialog.getLatestDialog();
                AdapterView<?> brands = (AdapterView<?>) filter.findViewById(R.id.mgv_brand);
                Host.settle(100);
                // Picks the second brand.
                brands.performItemClick(brands.getChildAt(1), 1, 0);
                // Moving goods 1 to brand 2 empties the first brand, so the reload below lists
                // only 星光.
                dress.put("brand_id", "2");
                aty.pause().resume();
                assertTrue(screen + "", Host.until(() -> Host.texts(brands).equals(Arrays.asList("星光")), 5000));
                // The brand picked before the reload is still checked at its new position 0.
                assertTrue(((CheckBox) brands.getChildAt(0).findViewById(R.id.cbox_brand)).isChecked());
                filter.findViewById(R.id.linlay_finish).performClick();
                assertTrue(Host.until(() -> names(goods).contains("纯棉T恤") && !ShadowDialog.getLatestDialog().isShowing(), 5000));
                // Restored at the end of each pass so the second screen starts from the same data;
                // finally restores it again.
                dress.put("brand_id", "1");
            }
        } finally {
            types.add(at, beauty);
            dress.put("brand_id", "1");
        }
    }

    @Test
    public void integralIsExchangedForGoods() throws Exception {
        String mId = member("13200000014");
        // A balance of 1000 covers the third goods but not the detail exchange below.
        State.get().member(mId).put("integral", "1000");
        IntegralShopAty shop = Robolectric.buildActivity(IntegralShopAty.class).setup().get();
        ViewGroup grid = (ViewGroup) shop.findViewById(R.id.mgv_goods);
        assertTrue(Host.until(() -> grid.getChildCount() == 3, 5000));
        // Exchanges the third integral goods straight from the grid.
        grid.getChildAt(2).findViewById(R.id.tv_exchange).performClick();
        Intent pay = confirm(follow(shop, ConfirmOrderAty.class));
        // Type "3" marks the payment intent as an integral exchange.
        assertEquals("3", pay.getStringExtra("type"));
        // 1000 minus the 300 for the exchanged goods leaves 700, matching the "-300" record below.
        assertEquals(700L, State.num(State.get().member(mId).get("integral")));
        assertEquals("1", State.get().find("exchange_order", "id", pay.getStringExtra("order_id")).get("status"));
        shop.findViewById(R.id.framlay_record).performClick();
        ExchangeRecordAty records = (ExchangeRecordAty) follow(shop, ExchangeRecordAty.class);
        assertTrue(Host.until(() -> Host.texts(records.findViewById(R.id.plv_record)).containsAll(Arrays.asList("兑换", "化妆包", "-300")), 5000));
        // from the goods detail, an exchange above the balance is refused
        ((AdapterView<?>) grid).performItemClick(grid.getChildAt(1), 1, 0);
        IntegralGoodDetailAty detail = (IntegralGoodDetailAty) follow(shop, IntegralGoodDetailAty.class);
        assertTrue(Host.until(() -> Host.texts(detail.getWindow().getDecorView()).contains("香薰蜡烛"), 5000));
        detail.findViewById(R.id.btn_buy).performClick();
        Intent exchange = next(detail, ConfirmOrderAty.class);
        // The confirm screen receives the goods as a JSON string in the info extra, including its
        // logo URL.
        assertTrue(exchange.getStringExtra("info").contains("\"goods_logo\":\"http://www.api-host.example/static/ex2a.png\""));
        // Built by hand because next has already consumed the started intent, so follow cannot be
        // used.
        ConfirmOrderAty order = Robolectric.buildActivity(ConfirmOrderAty.class, exchange).setup().get();
        assertTrue(Host.until(() -> ((TextView) order.findViewById(R.id.tv_name_phone)).length() > 0, 5000));
        order.findViewById(R.id.fbtn_confirm).performClick();
        assertTrue(Host.until(() -> "积分不足".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // The refused exchange leaves the balance at 700.
        assertEquals(700L, State.num(State.get().member(mId).get("integral")));
    }

    /** Registers and logs in a member with a default address; returns its m_id. */
    public static String member(String account) throws IOException {
        // Host.login returns the member's fields as a map; only m_id is kept.
        String mId = Host.login(account, "e10adc3949ba59abbe56e057f20f883e").get("m_id");
        // A saved address lets confirm screens fill in a name and phone for this member.
        Host.call("Member/addAddress", "m_id", mId, "name", "张三", "phone", account, "province_id", "1", "address", "夜色路1号");
        return mId;
    }

    /** Confirms the order on the confirm screen once its address is in; returns the payment screen's intent. */
    public static Intent confirm(Activity order) {
        // A filled name and phone show the address reply is in before confirm is clicked.
        assertTrue(Host.until(() -> ((TextView) order.findViewById(R.id.tv_name_phone)).length() > 0, 5000));
        order.findViewById(R.id.fbtn_confirm).performClick();
        // peek leaves the intent in place, so next can still take and check it.
        assertTrue(Host.until(() -> shadowOf(order).peekNextStartedActivity() != null, 5000));
        return next(order, PayAty.class);
    }

    /** Opens the next activity started from a screen, as the system would. */
    public static Activity follow(Activity from, Class<? extends Activity> screen) {
        // The intent the source screen started is passed to the new activity, so its extras reach
        // it.
        return Robolectric.buildActivity(screen, next(from, screen)).setup().get();
    }

    /**
     * Opens the bid dialog, enters the price and confirms, then waits for either outcome.
     */
    private static void bid(AuctionDetailAty detail, String price) {
        detail.findViewById(R.id.btn_buy).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etxt_price)).setText(price);
        dialog.findViewById(R.id.tv_sure).performClick();
        // Either a new dialog (the deposit prompt) or a toast (accepted or refused) ends the wait;
        // the result is not checked, so callers assert on their own.
        Host.until(() -> ShadowDialog.getLatestDialog() != dialog || ShadowToast.shownToastCount() > 0, 5000);
        // Lets the screen's follow-up reply land before the caller checks prices and the bid list.
        Host.settle(300);
    }

    /**
     * Reads only each row's goods name, in row order, so the tests can compare orders exactly.
     */
    private static List<String> names(View list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < ((ViewGroup) list).getChildCount(); i++) {
            names.add(((TextView) ((ViewGroup) list).getChildAt(i).findViewById(R.id.tv_good_name)).getText().toString());
        }
        return names;
    }

    /** Drags a pull-to-refresh view down (refresh) or up (load more) as a finger would. */
    static void pull(PtrLayout ptr, boolean down) {
        // Every event of one drag shares the same down time t.
        long t = SystemClock.uptimeMillis();
        // For a height of 1000, a downward drag starts at y 10 and moves by 800; an upward one
        // starts at 990 and ends at 190.
        float x = ptr.getWidth() / 2f, y = down ? 10 : ptr.getHeight() - 10, dy = (down ? 1 : -1) * ptr.getHeight() * 0.8f;
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves 10 ms apart, each a further tenth of the distance.
        for (int i = 1; i <= 10; i++) {
            ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
        }
        // The finger lifts at t + 120 at the full distance.
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y + dy, 0));
    }

    private static void assertGoods(Activity from, String goodsId) {
        // The started goods detail must carry the expected goods_id.
        assertEquals(goodsId, next(from, NormalGoodDetailAty.class).getStringExtra("goods_id"));
    }
}
