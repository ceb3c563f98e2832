/*
 * Attaches a listener to the first child of an activity's content frame, which runs on every
 * global layout pass. When the bottom of the visible window moves, it sets the child's height to
 * the visible height, or back to match_parent. Only the last bottom seen is kept, so later passes
 * at the same size do no work.
 */
package com.ixvonor.nightcolorhouse.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * With a translucent status bar adjustResize does nothing, so the content is shrunk by hand while
 * the soft keyboard shows.
 */
public class AndroidBug5497Workaround {
    private final View childOfContent;
    private int usableHeightPrevious;

    /**
     * Must be called after setContentView; if the content frame is empty, no listener is added.
     */
    public static void assistActivity(Activity activity) {
        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        if (content.getChildCount() > 0) {
            new AndroidBug5497Workaround(content.getChildAt(0));
        }
    }

    private AndroidBug5497Workaround(View child) {
        childOfContent = child;
        child.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                possiblyResizeChildOfContent();
            }
        });
    }

    private void possiblyResizeChildOfContent() {
        Rect r = new Rect();
        childOfContent.getWindowVisibleDisplayFrame(r);
        int usableHeightNow = r.bottom;
        if (usableHeightNow != usableHeightPrevious) {
            int fullHeight = childOfContent.getRootView().getHeight();
            // For example, a 1920 px root with the visible bottom at 1100 gives 820, which is over
            // 480, so the child becomes 1100 px tall. With the bottom back at 1920 it returns to
            // match_parent.
            int keyboardHeight = fullHeight - usableHeightNow;
            ViewGroup.LayoutParams lp = childOfContent.getLayoutParams();
            // A difference over a quarter of the screen is taken as the keyboard.
            lp.height = usableHeightNow > 0 && keyboardHeight > fullHeight / 4
                    ? usableHeightNow : ViewGroup.LayoutParams.MATCH_PARENT;
            childOfContent.requestLayout();
            // Recorded after the resize, so the layout pass this triggers sees the same bottom and
            // does nothing.
            usableHeightPrevious = usableHeightNow;
        }
    }
}
