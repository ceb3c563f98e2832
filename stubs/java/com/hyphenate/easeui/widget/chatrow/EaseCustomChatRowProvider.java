package com.hyphenate.easeui.widget.chatrow;

import android.widget.BaseAdapter;

import com.hyphenate.chat.EMMessage;

/**
 * Stand-in for EaseUI (the Hyphenate chat UI kit): supplies custom rows for some messages.
 */
public interface EaseCustomChatRowProvider {

    int getCustomChatRowTypeCount();

    /** 0 for a message shown by the default row. */
    int getCustomChatRowType(EMMessage message);

    /** null for a message shown by the default row. */
    EaseChatRow getCustomChatRow(EMMessage message, int position, BaseAdapter adapter);
}
