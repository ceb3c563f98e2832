/*
 * Does nothing before KitKat. From Lollipop on, the window is drawn under a transparent status bar
 * using layout flags; on KitKat only the translucent flag is set. In both cases the title row is
 * grown and padded by the system status bar height, so its content sits below the bar. The font
 * color method works on its own and only acts from Marshmallow on.
 */
package com.ixvonor.nightcolorhouse.utils;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * Draws the screen under a transparent status bar and keeps the title row below it.
 */
public class StatusBarUtils {

    public static void setStatusBarTranslucent(Activity activity, View titleView) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }
        Window window = activity.getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            View decor = window.getDecorView();
            decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        // The title row grows by the status bar height and pads its content below it.
        int height = getStatusBarHeight(activity);
        ViewGroup.LayoutParams lp = titleView.getLayoutParams();
        // Only a fixed height is raised by the bar height. Wrap and match sizes are negative
        // constants and stay as they are; for wrap_content, the added padding alone makes room.
        if (lp != null && lp.height > 0) {
            lp.height += height;
            titleView.setLayoutParams(lp);
        }
        // Call this once per title view, because each call adds the status bar height again.
        titleView.setPadding(titleView.getPaddingLeft(), titleView.getPaddingTop() + height,
                titleView.getPaddingRight(), titleView.getPaddingBottom());
    }

    /**
     * @param dark true for dark icons (white title bars), false for light icons
     */
    public static void setStatusBarFontColor(Activity activity, boolean dark) {
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        // Changes only the light status bar bit and keeps every other visibility flag, such as the
        // layout flags set above.
        decor.setSystemUiVisibility(dark ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    private static int getStatusBarHeight(Activity activity) {
        // Reads the platform's status_bar_height dimension; if it is not found, the height is 0
        // and the title view is left unchanged.
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }
}
