/*
 * Runs the Mine tab's screens in Robolectric against the server replacement: profile editing,
 * addresses, withdrawal and recharge, coupons and red bags, collections, visitors, level, settings
 * with feedback and About, logout, and the upgrade offer. Tests log in through `Host.login` and
 * seed or edit rows in `state` directly. They open each screen with `Host.open`, and follow screen
 * changes with `Host.next`, which returns the started intent. They then check the views and the
 * server rows after each action. Before each test, the support `FileProvider` root cache is
 * cleared, so that file URIs resolve against the current test's folders.
 */
package com.ixvonor.nightcolorhouse.mine;

import static com.ixvonor.nightcolorhouse.Host.next;
import static com.ixvonor.nightcolorhouse.Host.open;
import static com.ixvonor.nightcolorhouse.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.io.FileUtils;
import com.android.utils.DataUtils;
import com.android.widget.refresh.PtrListView;
import com.ixvonor.nightcolorhouse.Host;
import com.ixvonor.nightcolorhouse.MainAty;
import com.ixvonor.nightcolorhouse.R;
import com.ixvonor.nightcolorhouse.community.PostPersonAty;
import com.ixvonor.nightcolorhouse.good.NormalGoodDetailAty;
import com.ixvonor.nightcolorhouse.main.LoginAty;
import com.ixvonor.nightcolorhouse.mine.address.AddAddressAty;
import com.ixvonor.nightcolorhouse.mine.address.AddressAty;
import com.ixvonor.nightcolorhouse.mine.cashcoupon.CashCouponAty;
import com.ixvonor.nightcolorhouse.mine.coupon.MineCouponAty;
import com.ixvonor.nightcolorhouse.mine.level.MineLevelAty;
import com.ixvonor.nightcolorhouse.mine.level.WebViewAty;
import com.ixvonor.nightcolorhouse.mine.minewallet.BillDetailsAty;
import com.ixvonor.nightcolorhouse.mine.minewallet.MineWalletAty;
import com.ixvonor.nightcolorhouse.mine.minewallet.RechargeAty;
import com.ixvonor.nightcolorhouse.mine.minewallet.WithdrawAccountAty;
import com.ixvonor.nightcolorhouse.mine.minewallet.WithdrawAty;
import com.ixvonor.nightcolorhouse.mine.setting.AboutAty;
import com.ixvonor.nightcolorhouse.mine.setting.FeedbackAty;
import com.ixvonor.nightcolorhouse.mine.setting.SettingAty;
import com.ixvonor.nightcolorhouse.mine.userinfo.UserInfoAty;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.Req;
import stubserver.State;

/** The Mine tab's jobs through their real screens against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class MineJobsTest {

    /**
     * Set again for each test, since JUnit makes a new instance for every test method.
     */
    private final State state = Host.server().state();

    /** FileProvider keeps each authority's roots in a static cache; every test here has its own folders. */
    @Before
    public void forgetFileProviderRoots() throws Exception {
        // Reaches the private static cache by reflection. Clearing it makes `FileProvider` read
        // its roots again.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @Test
    public void profileEditedFromMineTabIsSavedAndShownAgain() throws Exception {
        String mId = Host.login("13400000001", "pw").get("m_id");
        // Keeps the controller so the Mine tab can later be refreshed by pause and resume.
        ActivityController<MainAty> main = Robolectric.buildActivity(MainAty.class).setup();
        ((RadioButton) main.get().findViewById(R.id.rbtn_tab_mine)).setChecked(true);
        // The gold is set on the server row after login, and the tab should show this value rather
        // than any cached one.
        state.member(mId).put("gold", "77");
        Host.settle(100);
        View mine = main.get().getSupportFragmentManager().findFragmentByTag("tab4").getView();
        TextView gold = mine.findViewById(R.id.tv_money);
        assertTrue(Host.until(() -> "77".equals(gold.getText().toString()), 5000));
        // A member with no VIP time shows "未开通".
        assertEquals("未开通", ((TextView) mine.findViewById(R.id.tv_mine_vip_day)).getText().toString());

        mine.findViewById(R.id.iv_header).performClick();
        UserInfoAty aty = open(next(main.get(), UserInfoAty.class));
        aty.findViewById(R.id.iv_head).performClick();
        // Picks the camera option in the avatar dialog, which starts the camera for a result with
        // an output URI.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_take).performClick();
        Intent camera = shadowOf(aty).getNextStartedActivityForResult().intent;
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Writes a 40×40 PNG where the camera would have written it: the `crop` folder in the
        // cache dir, under the URI's last path segment.
        try (FileOutputStream png = new FileOutputStream(new File(new File(aty.getCacheDir(), "crop"), out.getLastPathSegment()))) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        // Hands the camera result back, as if the photo had been taken.
        shadowOf(aty).receiveResult(camera, Activity.RESULT_OK, null);
        ((EditText) aty.findViewById(R.id.etxt_nickname)).setText("夜猫子");
        ((EditText) aty.findViewById(R.id.etxt_age)).setText("25");
        ((RadioButton) ((RadioGroup) aty.findViewById(R.id.rdogroup_sex)).getChildAt(1)).setChecked(true);
        aty.findViewById(R.id.tv_region).performClick();
        // Finishing the region dialog without a choice keeps its default. That saves area "10101",
        // which is shown as "北京市北京市东城区".
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_finish).performClick();
        aty.findViewById(R.id.tv_save).performClick();
        assertTrue(Host.until(aty::isFinishing, 5000));
        Map<String, Object> m = state.member(mId);
        assertEquals("夜猫子", m.get("nickname"));
        // The avatar was uploaded, so the server stores a path under "/uploads/".
        assertTrue(String.valueOf(m.get("head_pic")).contains("/uploads/"));
        assertEquals("10101", m.get("area_id"));

        // Pausing and resuming reloads the Mine tab with the saved nickname.
        main.pause().resume();
        TextView nickname = mine.findViewById(R.id.tv_nickname);
        assertTrue(Host.until(() -> "夜猫子".equals(nickname.getText().toString()), 5000));
        // A fresh profile screen shows the saved region, age and sex.
        UserInfoAty again = open(new Intent(RuntimeEnvironment.getApplication(), UserInfoAty.class));
        assertEquals("北京市北京市东城区", text(again, R.id.tv_region));
        assertEquals("25", text(again, R.id.etxt_age));
        assertTrue(((RadioButton) ((RadioGroup) again.findViewById(R.id.rdogroup_sex)).getChildAt(1)).isChecked());
    }

    @Test
    public void addressAddedEditedMadeDefaultAndDeleted() throws Exception {
        String mId = Host.login("13400000002", "pw").get("m_id");
        ActivityController<AddressAty> list = Robolectric.buildActivity(AddressAty.class).setup();
        // Adds two addresses through the same screen, refreshing the list after each one.
        for (String name : new String[]{"张三", "李四"}) {
            list.get().findViewById(R.id.fbtn_add_address).performClick();
            AddAddressAty add = open(next(list.get(), AddAddressAty.class));
            // Gives the add screen time to load before its fields are filled.
            Host.settle(200);
            ((EditText) add.findViewById(R.id.etxt_name)).setText(name);
            ((EditText) add.findViewById(R.id.etxt_account)).setText("13400000002");
            ((EditText) add.findViewById(R.id.etxt_address_details)).setText("幸福路1号");
            // Saving without a region is refused at once with a toast, before any server call.
            add.findViewById(R.id.fbtn_save).performClick();
            assertEquals("请选择所在地", ShadowToast.getTextOfLatestToast());
            add.findViewById(R.id.linlay_address).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_finish).performClick();
            add.findViewById(R.id.fbtn_save).performClick();
            assertTrue(Host.until(add::isFinishing, 5000));
            // The list reloads on resume.
            list.pause().resume();
        }
        ListView rows = ((PtrListView) list.get().findViewById(R.id.plv_address)).getListView();
        assertTrue(Host.until(() -> rows.getChildCount() == 2, 5000));
        // Each row shows the region followed by the street details.
        assertTrue(Host.texts(rows.getChildAt(0)).contains("北京市北京市东城区幸福路1号"));

        // Edits the second row. Its screen is filled from the server, so the test waits for the
        // name.
        rows.getChildAt(1).findViewById(R.id.tv_edit).performClick();
        AddAddressAty edit = open(next(list.get(), AddAddressAty.class));
        assertTrue(Host.until(() -> "李四".equals(text(edit, R.id.etxt_name)), 5000));
        ((EditText) edit.findViewById(R.id.etxt_name)).setText("");
        edit.findViewById(R.id.fbtn_save).performClick();
        assertEquals("请填写收货人姓名", ShadowToast.getTextOfLatestToast());
        ((EditText) edit.findViewById(R.id.etxt_name)).setText("王五");
        edit.findViewById(R.id.fbtn_save).performClick();
        assertTrue(Host.until(edit::isFinishing, 5000));
        list.pause().resume();
        assertTrue(Host.until(() -> Host.texts(rows).contains("王五"), 5000));

        // Making the second row default sets its `is_default` to "1" and the other's to "0", and
        // moves it to the top of the list.
        rows.getChildAt(1).findViewById(R.id.cbox_set_default).performClick();
        List<Map<String, Object>> mine = state.findAll("address", "m_id", mId);
        assertTrue(Host.until(() -> "1".equals(mine.get(1).get("is_default")), 5000));
        assertEquals("0", mine.get(0).get("is_default"));
        assertTrue(Host.until(() -> Host.texts(rows.getChildAt(0)).contains("王五"), 5000));

        // Deletes the row now on top, the edited default, leaving only the other one.
        rows.getChildAt(0).findViewById(R.id.tv_delete).performClick();
        assertTrue(Host.until(() -> rows.getChildCount() == 1 && Host.texts(rows).contains("张三"), 5000));
        assertEquals(1, state.findAll("address", "m_id", mId).size());
    }

    @Test
    public void withdrawalToAnAccountLowersGoldAndShowsInTheBill() throws Exception {
        Map<String, String> info = Host.login("13400000003", "pw");
        Map<String, Object> m = state.member(info.get("m_id"));
        // `gold` is what can be withdrawn (500), and `total_gold` is the total shown (800).
        m.put("gold", "500");
        m.put("total_gold", "800");
        ActivityController<MineWalletAty> wallet = Robolectric.buildActivity(MineWalletAty.class).setup();
        assertTrue(Host.until(() -> "500".equals(text(wallet.get(), R.id.tv_can_withdraw)), 5000));
        assertEquals("800", text(wallet.get(), R.id.tv_money));

        wallet.get().findViewById(R.id.tv_withdraw).performClick();
        WithdrawAty withdraw = open(next(wallet.get(), WithdrawAty.class));
        withdraw.findViewById(R.id.linlay_pay_type).performClick();
        // The pay-type row starts the account picker for a result, and the picker is opened from
        // that same intent.
        Intent pick = shadowOf(withdraw).getNextStartedActivityForResult().intent;
        WithdrawAccountAty account = open(pick);
        ((RadioButton) account.findViewById(R.id.radio1)).setChecked(true);
        ((EditText) account.findViewById(R.id.etxt_account)).setText("pay@example.com");
        account.findViewById(R.id.fbtn_sure).performClick();
        // With `radio1` chosen, the payee name is required.
        assertEquals("请输入支付宝收款人姓名", ShadowToast.getTextOfLatestToast());
        ((EditText) account.findViewById(R.id.etxt_name)).setText("张三");
        account.findViewById(R.id.fbtn_sure).performClick();
        assertTrue(account.isFinishing());
        // Passes the picker's own result intent back, and the withdraw screen shows the chosen
        // account.
        shadowOf(withdraw).receiveResult(pick, Activity.RESULT_OK, shadowOf(account).getResultIntent());
        assertEquals("pay@example.com", text(withdraw, R.id.tv_account));

        EditText amount = withdraw.findViewById(R.id.etxt_withdraw_number);
        // 501 is one more than the 500 available and is refused.
        amount.setText("501");
        withdraw.findViewById(R.id.fbtn_sure).performClick();
        assertEquals("可提现色币数量不足", ShadowToast.getTextOfLatestToast());
        // An 11-digit amount is too large for an int, and it is refused with the same toast.
        amount.setText("12345678901");
        withdraw.findViewById(R.id.fbtn_sure).performClick();
        assertEquals("可提现色币数量不足", ShadowToast.getTextOfLatestToast());
        // A valid amount of 120 leaves 500 − 120 = 380 gold on the server and records a withdrawal
        // row with the payee name.
        amount.setText("120");
        withdraw.findViewById(R.id.fbtn_sure).performClick();
        assertTrue(Host.until(withdraw::isFinishing, 5000));
        assertEquals("380", m.get("gold"));
        assertEquals("张三", state.findAll("withdraw", "m_id", info.get("m_id")).get(0).get("name"));

        wallet.pause().resume();
        assertTrue(Host.until(() -> "380".equals(text(wallet.get(), R.id.tv_can_withdraw)), 5000));
        wallet.get().findViewById(R.id.tv_bill_details).performClick();
        BillDetailsAty bill = open(next(wallet.get(), BillDetailsAty.class));
        // The bill lists the withdrawal as "-120元".
        assertTrue(Host.until(() -> Host.texts(bill.getWindow().getDecorView()).contains("-120元"), 5000));
        assertTrue(Host.texts(bill.getWindow().getDecorView()).contains("色币提现"));
    }

    @Test
    public void withdrawalBeyondTheServerBalanceIsRefused() throws Exception {
        String mId = Host.login("13400000004", "pw").get("m_id");
        // Only the cached info gets 100 gold, while the server member keeps 0. The 50 passes the
        // screen's check, and the server refuses it with "色币不足".
        new DataUtils().getInfo(RuntimeEnvironment.getApplication()).put("gold", "100");
        WithdrawAty withdraw = open(new Intent(RuntimeEnvironment.getApplication(), WithdrawAty.class));
        withdraw.findViewById(R.id.linlay_pay_type).performClick();
        // Answers the picker with a made-up account extra instead of opening the picker screen.
        shadowOf(withdraw).receiveResult(shadowOf(withdraw).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("account", "wx-1"));
        ((EditText) withdraw.findViewById(R.id.etxt_withdraw_number)).setText("50");
        withdraw.findViewById(R.id.fbtn_sure).performClick();
        assertTrue(Host.until(() -> "色币不足".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertFalse(withdraw.isFinishing());
        // `State.num` reads the stored gold as a number, which is still 0.
        assertEquals(0, State.num(state.member(mId).get("gold")));
    }

    @Test
    public void rechargeListsOptionsMakesAnOrderAndStaysUnpaid() throws Exception {
        Map<String, String> info = Host.login("13400000005", "pw");
        ActivityController<RechargeAty> ctrl = Robolectric.buildActivity(RechargeAty.class).setup();
        RechargeAty aty = ctrl.get();
        ListView rows = ((PtrListView) aty.findViewById(R.id.plv_money_type)).getListView();
        // Three recharge options. A zero bonus is not shown as a "赠送0色币" line.
        assertTrue(Host.until(() -> rows.getChildCount() == 3, 5000));
        List<String> texts = Host.texts(rows);
        assertTrue(texts.contains("300色币") && texts.contains("赠送10色币") && texts.contains("30.00元"));
        assertFalse(texts.contains("赠送0色币"));
        aty.findViewById(R.id.fbtn_sure).performClick();
        // Confirming with no option chosen is refused.
        assertEquals("请选择充值色币数量", ShadowToast.getTextOfLatestToast());

        // The second option gives an order with `rg_id` "2".
        rows.performItemClick(rows.getChildAt(1), 1, 0);
        aty.findViewById(R.id.tv_pay_type).performClick();
        // Picks the second pay type in the dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.radio2).performClick();
        aty.findViewById(R.id.fbtn_sure).performClick();
        assertTrue(Host.until(() -> !state.findAll("recharge_order", "m_id", info.get("m_id")).isEmpty(), 5000));
        // No payment result comes back, so on resume the screen reports a failed payment and
        // finishes.
        Host.settle(500);
        ctrl.pause().resume();
        assertTrue(Host.until(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertTrue(aty.isFinishing());
        Map<String, Object> order = state.find("recharge_order", "m_id", info.get("m_id"));
        assertEquals("2", order.get("rg_id"));
        // The order stays unpaid with status "0", and no gold is added.
        assertEquals("0", order.get("status"));
        assertEquals(0, State.num(state.member(info.get("m_id")).get("gold")));
    }

    @Test
    public void couponsAndCashCouponsByStateWithUsedAndExpiredOnesDeleted() throws Exception {
        String mId = Host.login("13400000006", "pw").get("m_id");
        // Server time in seconds. 86400 is one day, so each coupon below is either valid for one
        // more day or expired one day ago.
        long now = Long.parseLong(state.now());
        // Five rows: type "1" (valid unused, valid used, expired unused) and type "2" (expired
        // unused, valid used).
        coupon(mId, "1", "满100减10", "0", now + 86400);
        coupon(mId, "1", "满50减5", "1", now + 86400);
        coupon(mId, "1", "满20减2", "0", now - 86400);
        coupon(mId, "2", "红包8元", "0", now - 86400);
        coupon(mId, "2", "红包5元", "1", now + 86400);
        MineCouponAty coupons = open(new Intent(RuntimeEnvironment.getApplication(), MineCouponAty.class));
        ListView rows = ((PtrListView) coupons.findViewById(R.id.plv_coupon)).getListView();
        // The default tab lists only the valid unused coupon of type "1".
        assertTrue(Host.until(() -> Host.texts(rows).contains("满100减10"), 5000));
        assertEquals(1, rows.getChildCount());
        ((RadioButton) coupons.findViewById(R.id.radio3)).setChecked(true);
        assertTrue(Host.until(() -> Host.texts(rows).contains("满20减2") && rows.getChildCount() == 1, 5000));
        ((RadioButton) coupons.findViewById(R.id.radio2)).setChecked(true);
        assertTrue(Host.until(() -> Host.texts(rows).contains("满50减5") && rows.getChildCount() == 1, 5000));
        // picking for an order, a used coupon or red bag is not taken
        usedOneIsNotPicked(MineCouponAty.class, "满50减5");
        // The cash coupon screen in picking mode behaves the same for its used red bag.
        usedOneIsNotPicked(CashCouponAty.class, "红包5元");
        // Deletes from the used tab. The five rows drop to three, and the valid unused coupon
        // comes first.
        coupons.findViewById(R.id.tv_delete).performClick();
        assertTrue(Host.until(() -> rows.getChildCount() == 0, 5000));
        List<Map<String, Object>> left = state.findAll("coupon", "m_id", mId);
        assertEquals(3, left.size());
        assertEquals("满100减10", left.get(0).get("title"));

        CashCouponAty cash = open(new Intent(RuntimeEnvironment.getApplication(), CashCouponAty.class));
        ListView cashRows = ((PtrListView) cash.findViewById(R.id.plv_coupon)).getListView();
        ((RadioButton) cash.findViewById(R.id.radio3)).setChecked(true);
        assertTrue(Host.until(() -> Host.texts(cashRows).contains("红包8元"), 5000));
        cash.findViewById(R.id.tv_delete).performClick();
        assertTrue(Host.until(() -> cashRows.getChildCount() == 0, 5000));
        assertEquals(1, state.findAll("coupon", "m_id", mId).size());
    }

    @Test
    public void collectionListedOpenedAndRemoved() throws Exception {
        String mId = Host.login("13400000007", "pw").get("m_id");
        // Collects goods "1" through the server call, so the list has one item.
        Host.call("Member/addCollect", "m_id", mId, "goods_id", "1");
        MineCollectionAty aty = open(new Intent(RuntimeEnvironment.getApplication(), MineCollectionAty.class));
        ListView rows = aty.findViewById(R.id.smlv_goods);
        assertTrue(Host.until(() -> Host.texts(rows).contains("碎花连衣裙"), 5000));
        // None of the five badge views is visible for this item.
        for (int badge : new int[] {R.id.tv_new, R.id.tv_hot, R.id.tv_send, R.id.tv_media, R.id.tv_great}) {
            assertEquals(View.GONE, rows.getChildAt(0).findViewById(badge).getVisibility());
        }
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        // Tapping the row opens the goods detail with goods_id "1".
        assertEquals("1", next(aty, NormalGoodDetailAty.class).getStringExtra("goods_id"));
        ((ViewGroup) ((ViewGroup) rows.getChildAt(0)).getChildAt(1)).getChildAt(0).performClick();
        assertTrue(Host.until(() -> rows.getChildCount() == 0, 5000));
        assertTrue(state.findAll("collect", "m_id", mId).isEmpty());
    }

    @Test
    public void visitorsListedWithTheirProfileOpened() throws Exception {
        // The first login becomes the visitor. The second login replaces it as the current user,
        // whose visitors are listed.
        String visitor = Host.login("13400000008", "pw").get("m_id");
        state.member(visitor).put("nickname", "来访者");
        state.member(visitor).put("sex", "2");
        String mId = Host.login("13400000009", "pw").get("m_id");
        // Records that the visitor viewed the current user.
        Host.call("Post/viewMember", "m_id", visitor, "to_mid", mId);
        VisitorAty aty = open(new Intent(RuntimeEnvironment.getApplication(), VisitorAty.class));
        ListView rows = ((PtrListView) aty.findViewById(R.id.plv_visitor)).getListView();
        assertTrue(Host.until(() -> Host.texts(rows).contains("来访者"), 5000));
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        // Tapping a visitor opens their profile screen with their m_id as `to_mid`.
        assertEquals(visitor, next(aty, PostPersonAty.class).getStringExtra("to_mid"));
    }

    @Test
    public void levelShownWithItsRulePage() throws Exception {
        String mId = Host.login("13400000010", "pw").get("m_id");
        // With 150 experience, the screen shows "150/300", the next level as 3, and 150 as the
        // bar's progress.
        state.member(mId).put("experience", "150");
        MineLevelAty aty = open(new Intent(RuntimeEnvironment.getApplication(), MineLevelAty.class));
        assertTrue(Host.until(() -> "150/300".equals(text(aty, R.id.tv_experience)), 5000));
        assertEquals("下一级 升级为3级", text(aty, R.id.tv_next));
        assertEquals(150, ((ProgressBar) aty.findViewById(R.id.pb_experience)).getProgress());
        aty.findViewById(R.id.tv_rule).performClick();
        Intent rule = next(aty, WebViewAty.class);
        // The rule page is a `WebViewAty` of type "3". Its loaded HTML holds the rule title.
        assertEquals("3", rule.getStringExtra("type"));
        WebViewAty web = open(rule);
        WebView view = web.findViewById(R.id.webview);
        assertTrue(Host.until(() -> shadowOf(view).getLastLoadDataWithBaseURL() != null, 5000));
        assertTrue(shadowOf(view).getLastLoadDataWithBaseURL().data.contains("等级规则"));
    }

    @Test
    public void settingsShowSiteDataSendFeedbackAndAbout() throws Exception {
        Host.login("13400000011", "pw");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Puts a file in the Picasso cache folder, so the cache size shown is not "0 B".
        File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picasso-cache/a");
        cached.getParentFile().mkdirs();
        Files.write(cached.toPath(), "cached".getBytes("UTF-8"));
        SettingAty setting = open(new Intent(RuntimeEnvironment.getApplication(), SettingAty.class));
        assertTrue(Host.until(() -> "400-000-0000".equals(text(setting, R.id.tv_phone)), 5000));
        assertNotEquals("0 B", text(setting, R.id.tv_cache));
        // Clearing deletes the file, and the size drops to "0 B".
        setting.findViewById(R.id.tv_clear_cache).performClick();
        assertFalse(cached.exists());
        assertEquals("0 B", text(setting, R.id.tv_cache));
        // A member logged in by phone shows as bound and with no private password.
        assertEquals("已绑定", text(setting, R.id.tv_bind_tip));
        assertEquals("开启隐私密码", text(setting, R.id.tv_private));

        setting.findViewById(R.id.linlay_feedback).performClick();
        FeedbackAty feedback = open(next(setting, FeedbackAty.class));
        ((EditText) feedback.findViewById(R.id.etxt_account)).setText("13400000011");
        // Submitting with only the account filled is refused. The second submit stores a feedback
        // row with the content.
        feedback.findViewById(R.id.tv_submit).performClick();
        assertEquals("请输入您的产品意见", ShadowToast.getTextOfLatestToast());
        ((EditText) feedback.findViewById(R.id.etxt_content)).setText("希望多上新品");
        feedback.findViewById(R.id.tv_submit).performClick();
        assertTrue(Host.until(feedback::isFinishing, 5000));
        assertNotNull(state.find("feedback", "content", "希望多上新品"));

        setting.findViewById(R.id.linlay_about).performClick();
        AboutAty about = open(next(setting, AboutAty.class));
        assertEquals("夜色屋", text(about, R.id.tv_compare));
        assertEquals("Copyright © 2017", text(about, R.id.tv_copyright));
        assertEquals("版本：1.0", text(about, R.id.tv_versions));
    }

    @Test
    public void logoutClosesTheMainScreenAndOpensLogin() throws Exception {
        Host.login("13400000012", "pw");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Opens the main screen first, so the test can check that logout finishes it.
        MainAty main = Robolectric.buildActivity(MainAty.class).setup().get();
        SettingAty setting = open(new Intent(RuntimeEnvironment.getApplication(), SettingAty.class));
        setting.findViewById(R.id.fbtn_exit).performClick();
        Host.settle(100);
        next(setting, LoginAty.class);
        assertTrue(main.isFinishing());
        // After logout, the settings screen reports not logged in.
        assertFalse(setting.isLogin());
    }

    @Test
    public void upgradeOfferedOnTheHomeScreenDownloadsTheApkThroughTheProxy() throws Exception {
        // The server starts with only version code "1", so the first main screen offers no
        // upgrade.
        assertEquals("1", state.table("version").get(0).get("code"));
        Robolectric.buildActivity(MainAty.class).setup();
        Host.settle(1500);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        byte[] apk = "PK apk bytes".getBytes("UTF-8");
        Map<String, Object> version = new LinkedHashMap<>();
        version.put("code", "2");
        version.put("name", "1.1");
        // Uploads the APK bytes to the server and uses the returned path as the version's download
        // URI.
        version.put("uri", state.saveUpload(new Req.Upload("nch.apk", apk)));
        version.put("message", "新版本上线");
        // Adding version code "2" makes the next main screen show an upgrade dialog with this
        // message.
        state.table("version").add(version);
        try {
            MainAty main = Robolectric.buildActivity(MainAty.class).setup().get();
            assertTrue(Host.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000));
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("新版本上线", shadowOf(dialog).getMessage().toString());
            // Accepting downloads the APK into the `Download` folder as "夜色屋.apk" and starts an
            // install intent with the APK MIME type.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            assertTrue(Host.until(() -> shadowOf(main).peekNextStartedActivity() != null, 5000));
            Intent install = shadowOf(main).getNextStartedActivity();
            assertEquals("application/vnd.android.package-archive", install.getType());
            File file = new File(new FileUtils().createFolder("Download"), "夜色屋.apk");
            assertEquals(new String(apk, "UTF-8"), new String(Files.readAllBytes(file.toPath()), "UTF-8"));
        } finally {
            // Removes the added version so later tests see only code "1".
            state.table("version").remove(version);
        }
    }

    /** Opens the picker for an order on its used tab; tapping the used one listed leaves the picker open. */
    private static void usedOneIsNotPicked(Class<? extends Activity> screen, String used) throws Exception {
        // The `price` extra opens the screen in picking mode for an order of 1000.0.
        Activity picker = open(new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("price", 1000.0));
        ListView rows = ((PtrListView) picker.findViewById(R.id.plv_coupon)).getListView();
        ((RadioButton) picker.findViewById(R.id.radio2)).setChecked(true);
        assertTrue(Host.until(() -> Host.texts(rows).contains(used), 5000));
        // Taps the first row on the used tab. The picker must not finish.
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        assertFalse(picker.isFinishing());
    }

    /**
     * Inserts a coupon row worth 10 with a condition of 100. Its start is 30 days before `end`;
     * for `end` = now + 86400, that is now − 29 × 86400.
     */
    private void coupon(String mId, String type, String title, String used, long end) {
        Map<String, Object> c = new LinkedHashMap<>();
        c.put("m_id", mId);
        c.put("type", type);
        c.put("title", title);
        c.put("value", "10");
        c.put("condition", "100");
        c.put("is_use", used);
        c.put("start_time", String.valueOf(end - 30 * 86400));
        c.put("end_time", String.valueOf(end));
        state.insert("coupon", c);
    }
}
