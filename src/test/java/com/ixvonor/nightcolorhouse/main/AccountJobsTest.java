/*
 * Runs the account screens in Robolectric against the server replacement: first run, registration,
 * password login, third-party login, password reset and change, the private password, and phone
 * rebinding. Each test taps the real views and then checks both the screen and the rows in
 * `state`, the server's tables. Verification codes are read straight from the server's `verify`
 * table through `code`, so no message is needed. The helpers `started`, `next` and `toast` wait
 * for an asynchronous result, check it, and then consume it, so that a later check cannot match it
 * again.
 */
package com.ixvonor.nightcolorhouse.main;

import static com.ixvonor.nightcolorhouse.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

import com.android.utils.DataUtils;
import com.ice.onekeyshare.tools.PlatformName;
import com.ixvonor.nightcolorhouse.BaseAty;
import com.ixvonor.nightcolorhouse.GuideAty;
import com.ixvonor.nightcolorhouse.Host;
import com.ixvonor.nightcolorhouse.LauncherAty;
import com.ixvonor.nightcolorhouse.MainAty;
import com.ixvonor.nightcolorhouse.R;
import com.ixvonor.nightcolorhouse.mine.bindphone.BindPhoneAty;
import com.ixvonor.nightcolorhouse.mine.bindphone.ChangePhoneFirstAty;
import com.ixvonor.nightcolorhouse.mine.setting.ChangeLoginPwdAty;
import com.ixvonor.nightcolorhouse.mine.setting.PrivatePwdAty;
import com.ixvonor.nightcolorhouse.mine.setting.SettingAty;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.State;

/** The account jobs, run through their screens against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * Tables of the server replacement. Tests read them to check what a screen wrote, and change
     * them to set up a case, such as a nickname or a private password hash.
     */
    private State state;

    @Before
    public void setUp() {
        // Taken again before each test, along with the mounted storage state below.
        state = Host.server().state();
        // a device with its external storage mounted (SettingAty keeps the share icon there)
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @Test
    public void firstRunShowsGuideThenLauncherThenMainWithFiveTabsOfWhichMineNeedsLogin() {
        GuideAty guide = open(GuideAty.class, null);
        ((ViewPager) guide.findViewById(R.id.guide_vp)).setCurrentItem(2, false);
        guide.onPageScrolled(2, 0, 0); // the rest on the last page reported again
        LauncherAty launcher = next(guide, LauncherAty.class);
        // Waits, then checks that the guide started nothing after the launcher; `next` has already
        // consumed that start.
        Host.settle(600);
        assertNull(shadowOf(guide).getNextStartedActivity());
        // The launcher goes on to the main screen by itself, with no tap.
        MainAty main = next(launcher, MainAty.class);
        RadioGroup tabs = (RadioGroup) main.findViewById(R.id.rdogroup_tab);
        assertEquals(5, tabs.getChildCount());
        assertTrue(Host.texts(tabs).containsAll(Arrays.asList("首页", "分类", "社区", "购物车", "我的")));
        // The first tab's fragment is added asynchronously, so this waits for it under the tag
        // "tab0".
        assertTrue(Host.until(() -> main.getSupportFragmentManager().findFragmentByTag("tab0") != null, 3000));
        // While logged out, the Mine tab starts login instead, and its fragment "tab4" is never
        // added.
        tabs.check(R.id.rbtn_tab_mine);
        started(main, LoginAty.class);
        assertNull(main.getSupportFragmentManager().findFragmentByTag("tab4"));

        // Opened a second time, the guide finishes at once and goes straight to the launcher.
        GuideAty again = open(GuideAty.class, null);
        assertTrue(again.isFinishing());
        started(again, LauncherAty.class);
    }

    @Test
    public void registerWithCodeAfterReadingTheProtocol() {
        RegistAty regist = open(RegistAty.class, null);
        // The protocol link opens its own screen, which loads its text into a WebView with a base
        // URL.
        regist.findViewById(R.id.regist_tv_protical).performClick();
        RegistProtocolAty protocol = next(regist, RegistProtocolAty.class);
        assertEquals("用户注册协议", text(protocol, R.id.tv_title));
        assertTrue(Host.until(() -> shadowOf((WebView) protocol.findViewById(R.id.webview))
                .getLastLoadDataWithBaseURL() != null, 3000));

        String account = "13100000011";
        type(regist, R.id.etxt_account, account);
        // Once a code is sent, the send button stays disabled.
        regist.findViewById(R.id.btn_send).performClick();
        toast("验证码已发送");
        assertFalse(regist.findViewById(R.id.btn_send).isEnabled());
        // The code the server stored for this account under type "register".
        type(regist, R.id.etxt_verfy, code(account, "register"));
        type(regist, R.id.etxt_pwd, "pw11");
        type(regist, R.id.etxt_pwd_tow, "pw11");
        ((CheckBox) regist.findViewById(R.id.regist_cbox_read)).setChecked(true);
        regist.findViewById(R.id.btn_regist).performClick();
        started(regist, MainAty.class);
        // Registration also logs in: it sets the `isLogin` flag and caches the user info that
        // `info()` reads.
        assertTrue(new DataUtils().getBoolean(regist, "isLogin", false));
        assertEquals(account, info().get("account"));
        assertEquals("pw11", state.find("member", "account", account).get("password"));
    }

    @Test
    public void registerRefusesWrongCodeMismatchedPasswordsAndUnreadProtocol() throws Exception {
        String account = "13100000012";
        // Asks the server for a code directly, so the test can type a code without tapping send.
        Host.call("RegisterLog/sendVerify", "account", account, "type", "register");
        RegistAty regist = open(RegistAty.class, null);
        type(regist, R.id.etxt_account, account);
        type(regist, R.id.etxt_pwd, "pw12");
        // Each of the three attempts below has exactly one fault: mismatched passwords, an
        // unchecked protocol box, then a wrong code.
        type(regist, R.id.etxt_pwd_tow, "pw13");
        type(regist, R.id.etxt_verfy, code(account, "register"));
        ((CheckBox) regist.findViewById(R.id.regist_cbox_read)).setChecked(true);
        regist.findViewById(R.id.btn_regist).performClick();
        toast("两次密码不一致！");
        type(regist, R.id.etxt_pwd_tow, "pw12");
        ((CheckBox) regist.findViewById(R.id.regist_cbox_read)).setChecked(false);
        regist.findViewById(R.id.btn_regist).performClick();
        toast("注册协议未同意并阅读！");
        ((CheckBox) regist.findViewById(R.id.regist_cbox_read)).setChecked(true);
        // Prefixing an "x" makes the code wrong while keeping everything else valid.
        type(regist, R.id.etxt_verfy, "x" + code(account, "register"));
        regist.findViewById(R.id.btn_regist).performClick();
        toast("验证码错误");
        // None of the failures starts a screen or creates a member row.
        assertNull(shadowOf(regist).getNextStartedActivity());
        assertNull(state.find("member", "account", account));
    }

    @Test
    public void loginCachesUserShowsItOnMineAndLogsOutInSettings() throws Exception {
        String account = "13100000021";
        // Creates the member on the server only; the app is not logged in yet.
        register(account, "pw21");
        // `find` returns the live row map, so this edit is what the server later returns at login.
        state.find("member", "account", account).put("nickname", "夜色21");
        LoginAty login = open(LoginAty.class, null);
        type(login, R.id.etxt_account, account);
        type(login, R.id.etxt_pwd, "bad");
        login.findViewById(R.id.btn_login).performClick();
        toast("账号或密码错误");
        type(login, R.id.etxt_pwd, "pw21");
        login.findViewById(R.id.btn_login).performClick();
        MainAty main = next(login, MainAty.class);
        assertEquals(account, info().get("account"));

        ((RadioGroup) main.findViewById(R.id.rdogroup_tab)).check(R.id.rbtn_tab_mine);
        // The nickname view exists only after the Mine fragment has inflated, hence the null check
        // inside the wait.
        assertTrue(Host.until(() -> main.findViewById(R.id.tv_nickname) != null
                && "夜色21".equals(text(main, R.id.tv_nickname)), 5000));

        SettingAty setting = open(SettingAty.class, null);
        // Logging out starts login, clears `isLogin` and, after a short settle, finishes the main
        // screen that was opened earlier.
        setting.findViewById(R.id.fbtn_exit).performClick();
        started(setting, LoginAty.class);
        assertFalse(new DataUtils().getBoolean(setting, "isLogin", false));
        Host.settle(100);
        assertTrue(main.isFinishing());
    }

    @Test
    public void thirdPartyLoginBindsAPhoneThenLogsInDirectly() throws Exception {
        // Deletes any bind rows for the three local openids, so the first QQ tap always leads to
        // phone binding.
        for (String openid : new String[]{"local_qq", "local_wechat", "local_sinaweibo"}) {
            state.table("bind").removeAll(state.findAll("bind", "openid", openid));
        }
        LoginAty login = open(LoginAty.class, null);
        // In this environment, QQ authorisation yields the openid "local_qq", which is looked up
        // below.
        login.findViewById(R.id.tv_qq).performClick();
        BindPhoneAty bind = next(login, BindPhoneAty.class);
        String account = "13100000031";
        type(bind, R.id.etxt_account, account);
        bind.findViewById(R.id.fbtn_get_code).performClick();
        toast("验证码已发送");
        // Binding uses codes of type "re_bind".
        type(bind, R.id.etxt_code, code(account, "re_bind"));
        bind.findViewById(R.id.fbtn_sure).performClick();
        started(bind, MainAty.class);
        Map<String, Object> member = state.find("member", "account", account);
        // The member created by binding gets the nickname "QQ用户".
        assertEquals("QQ用户", member.get("nickname"));
        assertEquals(member.get("m_id"), info().get("m_id"));
        assertEquals(member.get("m_id"), state.find("bind", "openid", "local_qq").get("m_id"));

        // Once bound, QQ logs in directly, while WeChat and Sina Weibo still lead to binding.
        login.findViewById(R.id.tv_qq).performClick();
        started(login, MainAty.class);
        login.findViewById(R.id.iv_wx).performClick();
        started(login, BindPhoneAty.class);
        login.findViewById(R.id.tv_sina).performClick();
        started(login, BindPhoneAty.class);
        // Those taps still record bind rows, with type "2" for WeChat and "3" for Sina Weibo.
        assertEquals("2", state.find("bind", "openid", "local_wechat").get("type"));
        assertEquals("3", state.find("bind", "openid", "local_sinaweibo").get("type"));
    }

    @Test
    public void thirdPartyLoginCancelledOrFailedClosesTheLoadingDialog() {
        LoginAty login = open(LoginAty.class, null);
        login.findViewById(R.id.tv_qq).performClick();
        // Tapping a platform shows a loading dialog until the authorisation callback arrives.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Calls the cancel callback directly, as the SDK would, and expects the dialog closed and
        // a cancel toast.
        login.onCancel(ShareSDK.getPlatform(PlatformName.QQ_PLATFORM), Platform.ACTION_USER_INFOR);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("授权已取消", ShadowToast.getTextOfLatestToast());
        login.findViewById(R.id.iv_wx).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The error callback likewise closes the dialog, with a failure toast.
        login.onError(ShareSDK.getPlatform(PlatformName.WECHAT_PLATFORM), Platform.ACTION_USER_INFOR,
                new Throwable("denied"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("授权失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void forgottenPasswordIsResetAndTheNewOneLogsIn() throws Exception {
        String account = "13100000041";
        register(account, "pw41");
        ForgetPasswordAty forget = open(ForgetPasswordAty.class, null);
        type(forget, R.id.etxt_account, account);
        forget.findViewById(R.id.btn_send).performClick();
        toast("验证码已发送");
        // Reset codes are of type "retrieve". The wrong code is refused and no screen starts.
        type(forget, R.id.etxt_verfy, "x" + code(account, "retrieve"));
        type(forget, R.id.etxt_pwd, "new41");
        type(forget, R.id.etxt_pwd_tow, "new41");
        forget.findViewById(R.id.btn_ok).performClick();
        toast("验证码错误");
        assertNull(shadowOf(forget).getNextStartedActivity());
        type(forget, R.id.etxt_verfy, code(account, "retrieve"));
        forget.findViewById(R.id.btn_ok).performClick();
        started(forget, MainAty.class);
        // A successful reset starts only the main screen.
        assertNull(shadowOf(forget).getNextStartedActivity());

        // The new password now works on the login screen.
        LoginAty login = open(LoginAty.class, null);
        type(login, R.id.etxt_account, account);
        type(login, R.id.etxt_pwd, "new41");
        login.findViewById(R.id.btn_login).performClick();
        started(login, MainAty.class);
    }

    @Test
    public void changeLoginPasswordFromSettings() throws Exception {
        String account = "13100000051";
        // Logs in, so the change screen arrives with the account already filled in.
        Host.login(account, "pw51");
        SettingAty setting = open(SettingAty.class, null);
        setting.findViewById(R.id.linlay_change_login_pwd).performClick();
        ChangeLoginPwdAty change = next(setting, ChangeLoginPwdAty.class);
        assertEquals(account, text(change, R.id.etxt_account));
        change.findViewById(R.id.fbtn_get_code).performClick();
        toast("验证码已发送");
        assertFalse(change.findViewById(R.id.fbtn_get_code).isEnabled());
        // The change screen also uses a "retrieve" code.
        type(change, R.id.etxt_code, code(account, "retrieve"));
        type(change, R.id.etxt_old, "wrong");
        type(change, R.id.etxt_new, "new51");
        change.findViewById(R.id.fbtn_sure).performClick();
        // A wrong old password is refused even when the code is right.
        toast("原密码错误");
        type(change, R.id.etxt_old, "pw51");
        change.findViewById(R.id.fbtn_sure).performClick();
        toast("修改成功");
        assertTrue(change.isFinishing());
        // The server row now holds the new password.
        assertEquals("new51", state.find("member", "account", account).get("password"));
    }

    @Test
    public void privatePasswordIsSetVerifiedAndClosed() throws Exception {
        Map<String, String> user = Host.login("13100000061", "pw61");
        Map<String, Object> member = state.member(user.get("m_id"));
        SettingAty setting = open(SettingAty.class, null);
        // The label that offers to turn the private password on means no private password is set.
        assertTrue(Host.until(() -> "开启隐私密码".equals(text(setting, R.id.tv_private)), 3000));
        setting.findViewById(R.id.linlay_private_pwd).performClick();
        PrivatePwdAty set = next(setting, PrivatePwdAty.class);
        // Typing the six digits submits them by itself; no button is tapped.
        type(set, R.id.retv_pwd, "123456");
        toast("设置成功");
        assertTrue(set.isFinishing());
        // The server stores the hash from `PrivatePwdAty.md5`, not the digits themselves.
        assertEquals(PrivatePwdAty.md5("123456"), member.get("person_password"));

        // With `isVerify`, the screen checks the password. It waits for the loading dialog to
        // close before typing.
        PrivatePwdAty verify = open(PrivatePwdAty.class, new Intent().putExtra("isVerify", true));
        assertTrue(Host.until(() -> !ShadowDialog.getLatestDialog().isShowing(), 3000));
        type(verify, R.id.retv_pwd, "000000");
        toast("隐私密码错误");
        // A wrong password keeps the screen open.
        assertFalse(verify.isFinishing());
        type(verify, R.id.retv_pwd, "123456");
        assertTrue(verify.isFinishing());

        // With `isSetPrivate` and a password already set, entering it turns the private password
        // off and empties the server field.
        PrivatePwdAty close = open(PrivatePwdAty.class, new Intent().putExtra("isSetPrivate", true));
        type(close, R.id.retv_pwd, "654321");
        toast("密码错误");
        type(close, R.id.retv_pwd, "123456");
        toast("已关闭");
        assertEquals("", member.get("person_password"));
    }

    @Test
    public void privatePasswordIsAskedAfterMoreThan180SecondsInTheBackground() throws Exception {
        Map<String, String> user = Host.login("13100000071", "pw71");
        // Sets the hash directly, so a private password exists without going through its screen.
        state.member(user.get("m_id")).put("person_password", PrivatePwdAty.md5("112233"));
        // Opened with `needGet`, the main screen asks for the private password at once, and the
        // prompt shows no back button.
        MainAty main = open(MainAty.class, new Intent().putExtra("needGet", true));
        assertTrue(next(main, PrivatePwdAty.class).findViewById(R.id.imgv_back).getVisibility() != View.VISIBLE);

        // Keeps the controller so the test can drive the screen's lifecycle itself.
        ActivityController<SettingAty> controller = Robolectric.buildActivity(SettingAty.class).setup();
        SettingAty setting = controller.get();
        assertTrue(Host.until(() -> "关闭隐私密码".equals(text(setting, R.id.tv_private)), 3000));

        // Sixty seconds in the background is under the limit, so nothing is asked.
        background(controller, 60);
        assertNull(shadowOf(setting).getNextStartedActivity());
        // covered by another of the app's screens for minutes, the app never left the foreground
        controller.pause().stop();
        // At this point `background` has left the process at foreground importance, so even 181
        // seconds away brings no prompt.
        earlier(controller.get(), 181);
        controller.restart().start().resume();
        Host.settle(100);
        assertNull(shadowOf(setting).getNextStartedActivity());
        // A background of 181 seconds is just over 180 and brings the prompt, opened in verify
        // mode.
        background(controller, 181);
        Intent ask = shadowOf(setting).getNextStartedActivity();
        assertEquals(PrivatePwdAty.class.getName(), ask.getComponent().getClassName());
        assertTrue(ask.getBooleanExtra("isVerify", false));
    }

    @Test
    public void boundPhoneIsChangedInTwoSteps() throws Exception {
        String old = "13100000081", fresh = "13100000082";
        Map<String, String> user = Host.login(old, "pw81");
        SettingAty setting = open(SettingAty.class, null);
        assertTrue(Host.until(() -> "已绑定".equals(text(setting, R.id.tv_bind_tip)), 3000));
        setting.findViewById(R.id.linlay_bind_phone).performClick();
        ChangePhoneFirstAty first = next(setting, ChangePhoneFirstAty.class);
        assertEquals(old, text(first, R.id.etxt_account));
        first.findViewById(R.id.fbtn_get_code).performClick();
        toast("验证码已发送");
        type(first, R.id.etxt_code, "x");
        first.findViewById(R.id.fbtn_next).performClick();
        toast("验证码错误");
        // The old phone is confirmed with a "mod_bind" code, and the new phone then binds with
        // "re_bind".
        type(first, R.id.etxt_code, code(old, "mod_bind"));
        first.findViewById(R.id.fbtn_next).performClick();
        BindPhoneAty second = next(first, BindPhoneAty.class);
        // The second step reuses `BindPhoneAty` under the title "绑定新手机".
        assertEquals("绑定新手机", text(second, R.id.tv_title));
        type(second, R.id.etxt_account, fresh);
        second.findViewById(R.id.fbtn_get_code).performClick();
        toast("验证码已发送");
        type(second, R.id.etxt_code, code(fresh, "re_bind"));
        second.findViewById(R.id.fbtn_sure).performClick();
        toast("绑定成功");
        assertTrue(second.isFinishing());
        // Rebinding replaces the member's account with the new number.
        assertEquals(fresh, state.member(user.get("m_id")).get("account"));
    }

    /** Stops the screen with the app in the background, as if it stayed there seconds, and brings it back. */
    private static void background(ActivityController<? extends BaseAty> controller, int seconds) throws Exception {
        // A fake process entry for the app's package. Its importance is switched between stop and
        // restart.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                RuntimeEnvironment.getApplication().getPackageName(), 0, null);
        ActivityManager manager = (ActivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ACTIVITY_SERVICE);
        // Cached importance is in place when the screen stops, so the app counts as gone to the
        // background.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(manager).setProcesses(Collections.singletonList(process));
        controller.pause().stop();
        // Moves the leave time back while the screen is stopped and before it restarts.
        earlier(controller.get(), seconds);
        // Set back to foreground before the restart, so the return is seen as the app coming back.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        controller.restart().start().resume();
        // Gives the screen time to start the prompt, if it starts one.
        Host.settle(100);
    }

    /** BaseAty reads the wall clock: moves the second the screen's app left back rather than wait. */
    private static void earlier(BaseAty screen, int seconds) throws Exception {
        // `oneTime` counts in seconds. For example, a value of 1000 becomes 819 for 181 seconds,
        // so the restart sees 181 seconds gone.
        Field left = BaseAty.class.getDeclaredField("oneTime");
        left.setAccessible(true);
        left.setLong(screen, left.getLong(screen) - seconds);
    }

    /** Registers a member on the server, not logged in here. */
    private static void register(String account, String password) throws Exception {
        // Asks for a code, then registers with it through the server calls, without using any
        // screen.
        Host.call("RegisterLog/sendVerify", "account", account, "type", "register");
        Host.call("RegisterLog/register", "account", account, "verify", code(account, "register"),
                "password", password, "confirmPassword", password);
    }

    /**
     * Reads the code from the `verify` row keyed "type:account", for example
     * "register:13100000011", and returns it as a String whatever type is stored.
     */
    private static String code(String account, String type) {
        return String.valueOf(Host.server().state().find("verify", "key", type + ":" + account).get("code"));
    }

    /**
     * The user info that the app cached at login or registration.
     */
    private static Map<String, String> info() {
        return new DataUtils().getInfo(RuntimeEnvironment.getApplication());
    }

    /**
     * Builds the screen and takes it through setup to resumed. A null intent leaves the intent to
     * Robolectric.
     */
    private static <T extends Activity> T open(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Waits for the screen from to start cls, and opens it. */
    private static <T extends Activity> T next(Activity from, Class<T> cls) {
        return open(cls, started(from, cls));
    }

    /** Waits for the screen from to start cls; returns the intent. */
    private static Intent started(Activity from, Class<?> cls) {
        // Peeks first so the wait does not consume the intent. On a timeout, the assertion message
        // is the expected class name.
        assertTrue(cls.getSimpleName(), Host.until(() -> shadowOf(from).peekNextStartedActivity() != null, 5000));
        // Consumes the intent, so a later `started` call sees only newer starts.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Sets the text directly, with no key events.
     */
    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    private static void toast(String text) {
        // Waits for this text as the latest toast, then resets the toasts so the next call cannot
        // match this one again.
        assertTrue(text, Host.until(() -> text.equals(ShadowToast.getTextOfLatestToast()), 5000));
        ShadowToast.reset();
    }
}
