/*
 * Drives the chat screens end to end under Robolectric. Each test registers members on the server
 * through Host, builds the real activities from the intents the app itself starts, and then checks
 * both the views and the server-side member rows. Order matters throughout: an account must exist
 * on the server before appLogin types it into the login screen, and each screen is built from the
 * intent the previous screen recorded. The private helpers are shared by all tests: send types
 * into a chat screen, list reaches its message list, and find searches a view tree for an exact
 * label.
 */
package com.ixvonor.nightcolorhouse.ease;

import static com.ixvonor.nightcolorhouse.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.utils.DataUtils;
import com.hyphenate.chat.EMClient;
import com.ixvonor.nightcolorhouse.Host;
import com.ixvonor.nightcolorhouse.MainAty;
import com.ixvonor.nightcolorhouse.R;
import com.ixvonor.nightcolorhouse.community.PostPersonAty;
import com.ixvonor.nightcolorhouse.good.NormalGoodDetailAty;
import com.ixvonor.nightcolorhouse.index.message.MessageCenterAty;
import com.ixvonor.nightcolorhouse.index.message.OnlineCustomerAty;
import com.ixvonor.nightcolorhouse.main.LoginAty;
import com.ixvonor.nightcolorhouse.mine.setting.SettingAty;
import com.ixvonor.nightcolorhouse.utils.MessageUtils;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Chat jobs: member chat with gifts, customer service from a goods page, the message centre, chat login/logout. */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {
    /**
     * Password for every account here; appLogin types it, so any account it logs in must first
     * have been registered with it through Host.login.
     */
    private static final String PW = "123456";

    @Test
    public void memberChatSendsTextAndAGiftWithTheBalanceChecked() throws Exception {
        // The peer is only registered on the server; its m_id, nickname and easemob_account are
        // read from this map in the checks below.
        Map<String, String> peer = Host.login("13600000001", PW);
        // The member's live row in the server state; VIP and gold are set on it before appLogin,
        // and the same map is read back after the gift.
        Map<String, Object> me = Host.server().state().member(Host.login("13600000002", PW).get("m_id"));
        me.put("is_vip", "1");
        me.put("gold", "30");
        appLogin("13600000002");
        PostPersonAty person = Robolectric.buildActivity(PostPersonAty.class,
                new Intent().putExtra("to_mid", peer.get("m_id"))).setup().get();
        // The profile fills asynchronously; waiting for the peer's nickname makes sure its data is
        // in before the chat button is pressed.
        assertTrue(Host.until(() -> Host.texts(person.getWindow().getDecorView()).contains(peer.get("nickname")), 5000));
        person.findViewById(R.id.linlay_chat).performClick();
        // The started intent is inspected and then used to build ChatAty, so the chat runs with
        // exactly the extras the profile sent.
        Intent intent = shadowOf(person).getNextStartedActivity();
        assertEquals(ChatAty.class.getName(), intent.getComponent().getClassName());
        assertEquals(peer.get("easemob_account"), intent.getStringExtra("userId"));
        ChatAty chat = Robolectric.buildActivity(ChatAty.class, intent).setup().get();
        send(chat, "你好");
        assertTrue(Host.until(() -> Host.texts(list(chat)).contains("你好"), 3000));
        Host.settle(500); // the balance and gift list the chat asked for at its start

        // The gift button is reached by its label; the dialog it opens is the latest one
        // Robolectric recorded.
        find(chat.getWindow().getDecorView(), "礼物").performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        Host.settle(100);
        assertTrue(Host.texts(dialog.getWindow().getDecorView()).contains("我的色币：30"));
        GridView gifts = Host.find(dialog.getWindow().getDecorView(), GridView.class);
        // With a balance of 30, this gift is refused on the client with a toast and nothing
        // reaches the server.
        gifts.getAdapter().getView(3, null, gifts).performClick(); // 钻戒, 100
        assertEquals("您的色币不足，请充值", ShadowToast.getTextOfLatestToast());
        gifts.getAdapter().getView(1, null, gifts).performClick(); // 棒棒糖, 20
        assertTrue(Host.until(() -> "赠送成功".equals(ShadowToast.getTextOfLatestToast()), 8000));
        // The 20-coin gift leaves 30 - 20 = 10 for the sender and 20 for the receiver, and the
        // chat list holds two rows: the text sent above and the gift.
        assertEquals("10", String.valueOf(me.get("gold")));
        assertEquals("20", String.valueOf(Host.server().state().member(peer.get("m_id")).get("gold")));
        assertEquals(2, list(chat).getAdapter().getCount());
    }

    @Test
    public void memberChatNeedsVip() throws Exception {
        Map<String, String> peer = Host.login("13600000003", PW);
        // The second account is registered without is_vip, unlike the test above, so the chat
        // button must be refused.
        Host.login("13600000004", PW);
        PostPersonAty person = Robolectric.buildActivity(PostPersonAty.class,
                new Intent().putExtra("to_mid", peer.get("m_id"))).setup().get();
        assertTrue(Host.until(() -> Host.texts(person.getWindow().getDecorView()).contains(peer.get("nickname")), 5000));
        person.findViewById(R.id.linlay_chat).performClick();
        // No activity is started; a dialog offering VIP appears instead.
        assertNull(shadowOf(person).getNextStartedActivity());
        assertTrue(Host.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("您还不是VIP会员，是否开通VIP会员？"));
    }

    @Test
    public void customerServiceFromAGoodsPageGetsTheGoodsLinkAndTexts() throws Exception {
        Host.login("13600000005", PW);
        appLogin("13600000005");
        NormalGoodDetailAty goods = Robolectric.buildActivity(NormalGoodDetailAty.class,
                new Intent().putExtra("goods_id", "1")).setup().get();
        // Waits until the app's stored entry for "nchservice" mentions 在线客服 before the
        // online-service button is used.
        assertTrue(Host.until(() -> new DataUtils().getString(goods, "nchservice", "").contains("在线客服"), 5000));
        goods.findViewById(R.id.tv_online_customer).performClick();
        Intent intent = shadowOf(goods).getNextStartedActivity();
        assertEquals(HelpAty.class.getName(), intent.getComponent().getClassName());
        HelpAty help = Robolectric.buildActivity(HelpAty.class, intent).setup().get();
        Host.settle(300);
        // The goods page's extras make the help screen post a row naming the goods, so the joined
        // list texts must mention it.
        assertTrue(String.join("|", Host.texts(list(help))).contains("碎花连衣裙"));
        assertTrue(Host.texts(help.getWindow().getDecorView()).contains("在线客服"));
        // Unlike ChatAty, the help screen has no gift button, so find returns null.
        assertNull(find(help.getWindow().getDecorView(), "礼物"));
        send(help, "请问有货吗");
        assertTrue(Host.until(() -> Host.texts(list(help)).contains("请问有货吗"), 3000));
        // without goods extras (as from a points-goods page) no link is sent
        HelpAty plain = Robolectric.buildActivity(HelpAty.class, new Intent().putExtra("userId", "nchservice")
                .putExtra("type", 2)).setup().get();
        Host.settle(300);
        // Two rows are expected, so opening without goods extras adds no link row of its own.
        assertEquals(2, list(plain).getAdapter().getCount());

        MessageCenterAty center = Robolectric.buildActivity(MessageCenterAty.class).setup().get();
        // The message centre shows the last text sent to the service account as its preview, and
        // that entry's unread circle stays hidden.
        assertTrue(Host.until(() -> "请问有货吗".equals(text(center, R.id.tv_online_customer_content)), 5000));
        assertEquals(View.GONE, center.findViewById(R.id.tv_message_circle).getVisibility());
    }

    @Test
    public void messageCentreListsAReceivedChatUnreadAndChatAccountFollowsLoginAndLogout() throws Exception {
        Map<String, String> to = Host.login("13600000006", PW);
        Host.login("13600000007", PW);
        // The app logs in as the sender; the returned map is its stored member info, used later
        // for its nickname and easemob_account.
        Map<String, String> from = appLogin("13600000007");
        ChatAty chat = Robolectric.buildActivity(ChatAty.class, new Intent().putExtra("userId", to.get("easemob_account"))
                .putExtra("to_mid", to.get("m_id"))).setup().get();
        send(chat, "在吗");
        // Sending creates exactly one local conversation, which the logout below must clear.
        assertEquals(1, EMClient.getInstance().chatManager().getAllConversations().size());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        SettingAty setting = Robolectric.buildActivity(SettingAty.class).setup().get();
        setting.findViewById(R.id.fbtn_exit).performClick();
        assertEquals(LoginAty.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
        // Logging out through the settings exit leaves no local conversations, so what the
        // receiver sees later comes from its own login.
        assertTrue(EMClient.getInstance().chatManager().getAllConversations().isEmpty());

        // The flag is cleared first, so the check after login can only pass if logging in as the
        // receiver sets it.
        MessageUtils.getInstance().setHaveUnread(false);
        appLogin("13600000006");
        assertTrue(MessageUtils.getInstance().isHaveUnread()); // told at login of what came while logged out
        ActivityController<MessageCenterAty> controller = Robolectric.buildActivity(MessageCenterAty.class).setup();
        MessageCenterAty center = controller.get();
        ListView rows = center.findViewById(R.id.mlv_chat_msg);
        assertTrue(Host.until(() -> Host.texts(rows).contains(from.get("nickname")), 5000));
        assertTrue(Host.texts(rows).contains("在吗"));
        View row = rows.getChildAt(0);
        // The first row, the conversation from the sender, is marked unread.
        assertEquals(View.VISIBLE, row.findViewById(R.id.tv_message_circle).getVisibility());

        row.findViewById(R.id.linlay_item).performClick();
        // The centre is paused and stopped as if covered by the chat screen. After the chat opens
        // it is restarted and resumed, and on that return the unread circle must disappear.
        controller.pause().stop();
        Intent intent = shadowOf(center).getNextStartedActivity();
        assertEquals(from.get("easemob_account"), intent.getStringExtra("userId"));
        Robolectric.buildActivity(ChatAty.class, intent).setup();
        controller.restart().resume();
        assertTrue(Host.until(() -> rows.getChildAt(0).findViewById(R.id.tv_message_circle).getVisibility() == View.GONE, 5000));
    }

    @Test
    public void onlineCustomerEntryIsAnEmptyScreen() {
        OnlineCustomerAty aty = Robolectric.buildActivity(OnlineCustomerAty.class).setup().get();
        ViewGroup content = aty.findViewById(com.android.R.id.android_content);
        // The screen adds nothing to its content area, yet its title bar stays shown and it does
        // not finish itself.
        assertEquals(0, content.getChildCount());
        assertTrue(aty.findViewById(com.android.R.id.android_title_bar).isShown());
        assertFalse(aty.isFinishing());
    }

    /** Logs a registered member in through the login screen, which logs in its chat account too. */
    static Map<String, String> appLogin(String account) {
        LoginAty login = Robolectric.buildActivity(LoginAty.class).setup().get();
        ((EditText) login.findViewById(R.id.etxt_account)).setText(account);
        ((EditText) login.findViewById(R.id.etxt_pwd)).setText(PW);
        login.findViewById(R.id.btn_login).performClick();
        // Login is asynchronous; the wait ends as soon as any activity is started, and that
        // activity must then be MainAty.
        assertTrue(Host.until(() -> shadowOf(login).peekNextStartedActivity() != null, 5000));
        assertEquals(MainAty.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // Returns the member info the app saved through DataUtils on login.
        return new DataUtils().getInfo(RuntimeEnvironment.getApplication());
    }

    private static void send(Activity chat, String text) {
        View root = chat.getWindow().getDecorView();
        Host.find(root, EditText.class).setText(text);
        // The send button is matched by its exact label, and the short settle gives the message
        // time to reach the list.
        find(root, "发送").performClick();
        Host.settle(100);
    }

    private static ListView list(Activity chat) {
        // Both ChatAty and HelpAty keep their message list inside framlay_content, and Host.find
        // locates it there.
        return Host.find(chat.findViewById(R.id.framlay_content), ListView.class);
    }

    private static View find(View root, String text) {
        // Pre-order and depth-first: a view is tested before its children, and children in index
        // order, so the first match in that order wins. The text must match exactly, not just be
        // contained.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        // The instanceof check in the loop condition stops the loop at once for leaf views; when
        // nothing in the tree matches, null comes back.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
