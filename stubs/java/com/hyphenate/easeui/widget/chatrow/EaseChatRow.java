package com.hyphenate.easeui.widget.chatrow;

import android.content.Context;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.hyphenate.chat.EMMessage;

/**
 * Stand-in for EaseUI (the Hyphenate chat UI kit): base of a custom view for one chat message;
 * a subclass builds and fills its views in its constructor.
 */
public abstract class EaseChatRow extends LinearLayout {

    protected final Context context;
    protected final EMMessage message;
    protected final int position;
    protected final BaseAdapter adapter;

    public EaseChatRow(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context);
        this.context = context;
        this.message = message;
        this.position = position;
        this.adapter = adapter;
    }
}
