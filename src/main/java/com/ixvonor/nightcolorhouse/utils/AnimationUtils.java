package com.ixvonor.nightcolorhouse.utils;

import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.view.View;

/**
 * Tab underline slide and title bar fade.
 */
public class AnimationUtils {

    /**
     * Slides the view to the absolute translationX toX.
     */
    public static void startTranslate(View view, int toX) {
        // Starts from the current translation, so an interrupted 200 ms slide carries on from
        // where the view is.
        ObjectAnimator.ofFloat(view, "translationX", view.getTranslationX(), toX).setDuration(200).start();
    }

    /**
     * The title's background goes from clear to color while y runs from 0 to fadeHeight.
     */
    public static void scrollYToChanageAlph(int y, int oldY, int fadeHeight, View title, int color) {
        // Example: fadeHeight 300 and y 150 give ratio 0.5, so color alpha 255 becomes 127. The
        // ratio is clamped to 0..1, and a fadeHeight of 0 or less shows the full color.
        float ratio = fadeHeight <= 0 ? 1f : Math.max(0f, Math.min(1f, (float) y / fadeHeight));
        title.setBackgroundColor(Color.argb((int) (Color.alpha(color) * ratio), Color.red(color), Color.green(color), Color.blue(color)));
    }
}
