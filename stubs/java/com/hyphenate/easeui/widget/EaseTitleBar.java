package com.hyphenate.easeui.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for EaseUI (the Hyphenate chat UI kit): the chat screen's title line.
 */
public class EaseTitleBar extends TextView {

    public EaseTitleBar(Context context) {
        super(context);
        // A plain text line here. EaseUI's title bar also has left and right buttons.
        setGravity(Gravity.CENTER);
        setTextSize(18);
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
    }
}
