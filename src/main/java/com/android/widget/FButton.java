package com.android.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A flat button whose colour is set at runtime.
 */
public class FButton extends Button {

    public FButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Fills the background with the colour; a shape background keeps its corners and stroke.
     */
    public void setButtonColor(int color) {
        Drawable background = getBackground();
        // mutate() keeps the new colour off other views that share the same drawable state. A
        // background that is not a GradientDrawable is replaced by a plain rectangle.
        GradientDrawable drawable = background instanceof GradientDrawable ? (GradientDrawable) background.mutate() : new GradientDrawable();
        drawable.setColor(color);
        setBackgroundDrawable(drawable);
    }
}
