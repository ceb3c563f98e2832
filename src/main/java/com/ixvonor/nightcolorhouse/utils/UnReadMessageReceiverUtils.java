package com.ixvonor.nightcolorhouse.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

/**
 * Shows or hides an unread badge on each "ACTION_UNREAD_MESSAGE" broadcast; the extra
 * "read"=2 means nothing is unread.
 */
public class UnReadMessageReceiverUtils {
    public static final String ACTION_UNREAD_MESSAGE = "ACTION_UNREAD_MESSAGE";
    private Context context;
    private BroadcastReceiver receiver;

    public UnReadMessageReceiverUtils(Context context) {
        this.context = context;
    }

    public void addRegistUnReadMessageReceiver(final TextView badge) {
        unRegistUnReadMessageReceiver();
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                boolean unread = intent.getIntExtra("read", 0) != 2;
                MessageUtils.getInstance().setHaveUnread(unread);
                badge.setVisibility(unread ? View.VISIBLE : View.INVISIBLE);
            }
        };
        IntentFilter filter = new IntentFilter(ACTION_UNREAD_MESSAGE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    public void unRegistUnReadMessageReceiver() {
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }
    }
}
