/*
 * Tests the message screens under Robolectric: notices in the message centre open their detail or
 * order, and chat messages sent through EMClient drive the unread badge on the mine tab and the
 * message centre. Each test logs its members in through Host and checks the screens against rows
 * in the shared State. Chat traffic is staged by logging each member's chat account in turn with
 * EMClient: one account sends, then the recipient logs in and receives. startChatLogin returns a
 * flag that onSuccess sets, and chatLogin waits on it.
 */
package com.ixvonor.nightcolorhouse.index.message;

import static com.ixvonor.nightcolorhouse.Host.next;
import static com.ixvonor.nightcolorhouse.Host.open;
import static com.ixvonor.nightcolorhouse.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.widget.refresh.PtrListView;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.ixvonor.nightcolorhouse.Host;
import com.ixvonor.nightcolorhouse.MainAty;
import com.ixvonor.nightcolorhouse.R;
import com.ixvonor.nightcolorhouse.mine.order.OrderDetailsAty;
import com.ixvonor.nightcolorhouse.utils.MessageUtils;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubserver.State;

/** The message jobs: system notices, order notices, the unread badge. */
@RunWith(RobolectricTestRunner.class)
public class MessageJobsTest {

    /**
     * JUnit builds one instance per test method, so Host.server() runs once for each test and
     * state is taken from it.
     */
    private final State state = Host.server().state();

    @Test
    public void systemNoticeListedAndReadInDetail() throws Exception {
        String mId = Host.login("13400000021", "pw").get("m_id");
        List<Map<String, Object>> notices = state.table("system_msg");
        // The newest notice is the table's last row.
        Map<String, Object> newest = notices.get(notices.size() - 1);
        MessageCenterAty center = Robolectric.buildActivity(MessageCenterAty.class).setup().get();
        // The centre's system entry shows the newest notice's title.
        assertTrue(Host.until(() -> newest.get("title").equals(text(center, R.id.item_tv_content)), 5000));

        center.findViewById(R.id.linlay_system).performClick();
        SystemMessageAty list = open(next(center, SystemMessageAty.class));
        ListView rows = ((PtrListView) list.findViewById(R.id.ptrlv_system_msg)).getListView();
        assertTrue(Host.until(() -> Host.texts(rows).contains(newest.get("title")), 5000));
        // The list's first row is the newest notice, whose id reaches the detail screen.
        rows.getChildAt(0).findViewById(R.id.tv_look_detail).performClick();
        Intent detail = next(list, SystemMessageDetailAty.class);
        assertEquals(newest.get("id"), detail.getStringExtra("msg_id"));
        SystemMessageDetailAty aty = open(detail);
        WebView web = aty.findViewById(R.id.webview);
        assertTrue(Host.until(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null, 5000));
        assertEquals(newest.get("content"), shadowOf(web).getLastLoadDataWithBaseURL().data);
        // Reading the detail records exactly one read row for this member.
        assertEquals(1, state.findAll("msg_read", "m_id", mId).size());
    }

    @Test
    public void orderNoticeListedWithItsOrderOpened() throws Exception {
        String mId = Host.login("13400000022", "pw").get("m_id");
        Host.call("Member/addAddress", "m_id", mId, "province_id", "1", "city_id", "101", "area_id", "10101",
                "name", "张三", "phone", "13400000022", "address", "幸福路1号", "is_default", "");
        // Placing a package order creates the order notice that is looked up below.
        Host.call("Order/addPackageOrder", "m_id", mId, "pack_id", "1", "delivery_fee", "0",
                "address_id", String.valueOf(state.find("address", "m_id", mId).get("id")));
        Map<String, Object> notice = state.find("order_msg", "m_id", mId);
        MessageCenterAty center = Robolectric.buildActivity(MessageCenterAty.class).setup().get();
        assertTrue(Host.until(() -> notice.get("order_msg").equals(text(center, R.id.tv_mine_msg_content)), 5000));

        center.findViewById(R.id.linlay_mine_msg).performClick();
        MineMessageAty list = open(next(center, MineMessageAty.class));
        ListView rows = ((PtrListView) list.findViewById(R.id.lv_mine_msg)).getListView();
        assertTrue(Host.until(() -> Host.texts(rows).contains(notice.get("order_msg")), 5000));
        rows.getChildAt(0).findViewById(R.id.tv_look_detail).performClick();
        assertEquals(notice.get("order_id"), next(list, OrderDetailsAty.class).getStringExtra("order_id"));
    }

    @Test
    public void mineTabBadgeShowsAChatReceivedAndClearsOnceItIsRead() throws Exception {
        Map<String, String> peer = Host.login("13400000023", "pw");
        Map<String, String> me = Host.login("13400000024", "pw");
        chatLogin(peer);
        // Sent while the peer's account is current, addressed to the other member's chat account.
        EMClient.getInstance().chatManager().sendMessage(EMMessage.createTxtSendMessage("在吗", me.get("easemob_account")));
        // Cleared so the next assertion proves that logging in as the recipient set it.
        MessageUtils.getInstance().setHaveUnread(false);
        chatLogin(me);
        assertTrue(MessageUtils.getInstance().isHaveUnread());

        MainAty main = Robolectric.buildActivity(MainAty.class).setup().get();
        ((RadioButton) main.findViewById(R.id.rbtn_tab_mine)).setChecked(true);
        Host.settle(100);
        // The mine tab's fragment is registered under the tag "tab4".
        View mine = main.getSupportFragmentManager().findFragmentByTag("tab4").getView();
        TextView badge = mine.findViewById(R.id.tv_message_circle_copy);
        assertEquals(View.VISIBLE, badge.getVisibility());
        mine.findViewById(R.id.framlay_message_copy).performClick();
        ActivityController<MessageCenterAty> center = Robolectric.buildActivity(MessageCenterAty.class, next(main, MessageCenterAty.class)).setup();
        Host.settle(300);
        // Opening the message centre alone does not clear the badge while the chat is unread.
        assertEquals(View.VISIBLE, badge.getVisibility());

        EMClient.getInstance().chatManager().getConversation(peer.get("easemob_account")).markAllMessagesAsRead();
        center.pause().resume();
        // Once the chat is read, resuming the centre hides the badge and clears the unread flag.
        assertTrue(Host.until(() -> badge.getVisibility() == View.INVISIBLE, 5000));
        assertFalse(MessageUtils.getInstance().isHaveUnread());
    }

    @Test
    public void closedMessageCentreNoLongerHearsChats() throws Exception {
        Map<String, String> peer = Host.login("13400000025", "pw");
        Map<String, String> other = Host.login("13400000027", "pw");
        Map<String, String> me = Host.login("13400000026", "pw");
        chatLogin(peer);
        EMClient.getInstance().chatManager().sendMessage(EMMessage.createTxtSendMessage("在吗", me.get("easemob_account")));
        chatLogin(me);
        ActivityController<MessageCenterAty> center = Robolectric.buildActivity(MessageCenterAty.class).setup();
        TextView system = center.get().findViewById(R.id.item_tv_content);
        ListView rows = center.get().findViewById(R.id.mlv_chat_msg);
        assertTrue(Host.until(() -> system.getText().length() > 0, 5000));
        // One chat conversation is listed, from the peer.
        assertEquals(1, rows.getCount());

        // a pull that finds a new chat tells the list at once, before the server answers
        chatLogin(other);
        EMClient.getInstance().chatManager().sendMessage(EMMessage.createTxtSendMessage("你好", me.get("easemob_account")));
        // Not waited on, so the drag below runs before the login reply arrives.
        startChatLogin(me);
        Host.drag(center.get().findViewById(R.id.ptrsv), 20, 300);
        // Checked straight after the drag, before the pull's server reply.
        assertEquals(2, rows.getCount());
        // Lets the pull's reply and the login finish before the centre is destroyed.
        Host.settle(500);

        // Destroyed so the chat below arrives with no centre alive.
        center.pause().stop().destroy();
        // Blanked so any update to the destroyed centre's view would show.
        system.setText("");
        chatLogin(peer);
        EMClient.getInstance().chatManager().sendMessage(EMMessage.createTxtSendMessage("在吗", me.get("easemob_account")));
        chatLogin(me);
        Host.settle(500);
        // Still blank, so the destroyed centre no longer reacted to chats.
        assertEquals("", system.getText().toString());
    }

    /** Logs the member's chat account in, as the login screen does. */
    private static void chatLogin(Map<String, String> member) {
        boolean[] done = startChatLogin(member);
        // onError leaves the flag false, so a failed login fails this assertion after 5000 ms.
        assertTrue(Host.until(() -> done[0], 5000));
    }

    /** Makes the member's chat account current at once; the login's reply and messages come at the main looper's next turn. */
    private static boolean[] startChatLogin(Map<String, String> member) {
        // A one-element array lets the anonymous callback set a value that the caller can read.
        final boolean[] done = new boolean[1];
        EMClient.getInstance().login(member.get("easemob_account"), member.get("easemob_password"), new EMCallBack() {
            @Override
            public void onSuccess() {
                done[0] = true;
            }

            @Override
            public void onError(int code, String error) {
            }

            @Override
            public void onProgress(int progress, String status) {
            }
        });
        return done;
    }
}
