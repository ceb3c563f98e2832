package com.ixvonor.nightcolorhouse.ease;

import android.content.Context;
import android.content.Intent;

import com.android.net.JsonUtils;
import com.android.utils.DataUtils;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.ixvonor.nightcolorhouse.utils.MessageUtils;
import com.ixvonor.nightcolorhouse.utils.UnReadMessageReceiverUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * App side of the chat kit: the unread flag for incoming messages, the chat partners' names and
 * avatars, and message digests.
 */
public class BaseEaseUI {
    private static BaseEaseUI instance;

    /**
     * Synchronized so concurrent first calls share one instance.
     */
    public static synchronized BaseEaseUI getInstance() {
        if (instance == null) {
            instance = new BaseEaseUI();
        }
        return instance;
    }

    /**
     * An incoming message, whatever screen is open, marks unread and tells the badges.
     */
    public void initEaseUI(final Context context) {
        // Each call adds one more listener. The context is held for as long as the listener stays
        // registered.
        EMClient.getInstance().chatManager().addMessageListener(new EMMessageListener() {
            @Override
            public void onMessageReceived(List<EMMessage> messages) {
                // Only the flag is set; which conversation holds the message is not kept.
                MessageUtils.getInstance().setHaveUnread(true);
                context.sendBroadcast(new Intent(UnReadMessageReceiverUtils.ACTION_UNREAD_MESSAGE));
            }

            // Command messages, reads, deliveries, recalls and changes leave the unread state
            // alone.
            @Override
            public void onCmdMessageReceived(List<EMMessage> messages) {
            }

            @Override
            public void onMessageRead(List<EMMessage> messages) {
            }

            @Override
            public void onMessageDelivered(List<EMMessage> messages) {
            }

            @Override
            public void onMessageRecalled(List<EMMessage> messages) {
            }

            @Override
            public void onMessageChanged(EMMessage message, Object change) {
            }
        });
    }

    /**
     * Keeps a chat account's avatar and nickname, as JSON under the account.
     */
    public static void saveEMUserInfo(Context context, String account, String avatar, String nickname) {
        // Without an account there is no key to store under.
        if (account == null || account.length() == 0) {
            return;
        }
        Map<String, String> map = new HashMap<>();
        // Null values become empty strings, so readers always find both keys.
        map.put("avatar", avatar == null ? "" : avatar);
        map.put("nickname", nickname == null ? "" : nickname);
        // Overwrites any earlier entry for this account. ChatAty reads "nickname" from it.
        new DataUtils().setString(context, account, JsonUtils.parseMapToJson(map));
    }

    /**
     * One line for a message list: the text, or [图片] / [商品链接].
     */
    public static String showHintMsg(Context context, EMMessage message) {
        // Image comes first, then the is_track flag, absent meaning false. Anything else is read
        // as a text body.
        if (message.getType() == EMMessage.Type.IMAGE) {
            return "[图片]";
        }
        if (message.getBooleanAttribute("is_track", false)) {
            return "[商品链接]";
        }
        return ((EMTextMessageBody) message.getBody()).getMessage();
    }
}
