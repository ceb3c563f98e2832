/*
 * Drives PtrListView with synthetic drags. A long pull down calls the refresh listener and a long
 * pull up calls the load-more listener. A running refresh or load blocks repeats until
 * onCompletedSucceed. XML attributes given to the pull-to-refresh family must reach their inner
 * views.
 */
package com.android.widget.refresh;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.android.R;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PtrListViewTest {
    /**
     * Records listener calls in order, so each test can compare the whole sequence as one string.
     */
    private final List<String> calls = new ArrayList<>();
    private PtrListView ptr;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ptr = new PtrListView(activity);
        ptr.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new String[]{"a", "b", "c"}));
        ptr.setOnRefreshListener(new PtrLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PtrLayout ptrLayout) {
                calls.add("refresh");
            }
        });
        ptr.setOnLoadMoreListener(new PtrLayout.OnLoadMoreListener() {
            @Override
            public void onLoadMore(PtrLayout ptrLayout) {
                calls.add("load");
            }
        });
        // Lays the view out at 480 by 800 pixels before any drag, because the drags are given in
        // these pixel coordinates.
        ptr.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        ptr.layout(0, 0, 480, 800);
    }

    /**
     * Sends down, two moves and up at x 100, 10 ms apart, so the gesture passes through the
     * midpoint before it reaches toY.
     */
    private void drag(float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, (fromY + toY) / 2, 0));
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, toY, 0));
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, toY, 0));
    }

    @Test
    public void pullDownRefreshesUntilCompleted() {
        // A 30 pixel pull is too short to trigger a refresh.
        drag(100, 130);
        assertEquals("[]", calls.toString());
        drag(100, 500);
        // The second long pull lands while the first refresh is still running, so it adds no call.
        drag(100, 500);
        assertEquals("[refresh]", calls.toString());
        ptr.onCompletedSucceed();
        // A second completion with nothing running must not break the next pull, which refreshes
        // again.
        ptr.onCompletedSucceed();
        drag(100, 500);
        assertEquals("[refresh, refresh]", calls.toString());
    }

    @Test
    public void pullUpLoadsMoreUntilCompleted() {
        drag(500, 100);
        // As with refresh, the second pull up adds nothing while the first load is running.
        drag(500, 100);
        assertEquals("[load]", calls.toString());
        ptr.onCompletedSucceed();
        drag(500, 100);
        assertEquals("[load, load]", calls.toString());
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void xmlAttributesReachTheViews() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AttributeSet set = Robolectric.buildAttributeSet().addAttribute(R.attr.marginLeft, "3px")
                .addAttribute(R.attr.marginBottom, "7px").addAttribute(R.attr.listSelector, "#ff0000")
                .addAttribute(R.attr.textSize, "20sp").build();
        PtrLayout[] views = {new PtrListView(activity, set), new PtrExpandableListView(activity, set),
                new PtrImageView(activity, set), new PtrGridView(activity, set)};
        for (PtrLayout view : views) {
            view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            // Child 1 sits between the header and the footer. Its height of 793 is 800 less the
            // 7px bottom margin, so the margin attribute must reach it in each of the four
            // classes.
            assertEquals(view.getClass().getSimpleName(), 793, view.getChildAt(1).getMeasuredHeight());
        }
        assertEquals(0xffff0000, ((ColorDrawable) ((PtrGridView) views[3]).getGridView().getSelector()).getColor());
        // At xhdpi the density scale is 2, so 20sp becomes about 40 pixels.
        assertEquals(40f, new PtrTextView(activity, set).getTextView().getTextSize(), 0.5f);
    }
}
