/*
 * Holds the look of one swipe-menu button, set through setters, and turns it into a centred
 * TextView when a row's menu is built.
 */
package com.android.widget.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One button of a swipe menu: background, width in pixels, and a title.
 */
public class SwipeMenuItem {
    private final Context context;
    private Drawable background;
    private int width;
    /**
     * In sp, because setTextSize with a bare number treats the value as sp.
     */
    private int titleSize = 14;
    private String title;
    /**
     * 0 until it is set, which in ARGB is fully transparent text.
     */
    private int titleColor;

    public SwipeMenuItem(Context context) {
        this.context = context;
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    /**
     * @param titleSize in sp
     */
    public void setTitleSize(int titleSize) {
        this.titleSize = titleSize;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    /** Builds the button shown for this item. */
    TextView createView() {
        TextView view = new TextView(context);
        // The width in pixels is fixed, while the height fills the menu row, which the list sizes
        // to the row's content.
        view.setLayoutParams(new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT));
        view.setGravity(Gravity.CENTER);
        // A null background leaves the button without one.
        view.setBackgroundDrawable(background);
        view.setText(title);
        view.setTextSize(titleSize);
        view.setTextColor(titleColor);
        return view;
    }
}
