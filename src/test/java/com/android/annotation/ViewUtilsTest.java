package com.android.annotation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ViewUtilsTest {

    static class Holder {
        @ViewInject(1)
        private TextView title;
        @ViewInject(2)
        private View missing;
        private int clicks;

        @OnClick({1, 3})
        private void onClick(View v) {
            clicks++;
        }
    }

    @Test
    public void bindsFieldsAndClicksAndSkipsMissingViews() {
        LinearLayout root = new LinearLayout(RuntimeEnvironment.getApplication());
        TextView title = new TextView(root.getContext());
        title.setId(1);
        root.addView(title);
        Holder holder = new Holder();
        ViewUtils.inject(holder, root);
        assertSame(title, holder.title);
        assertNull(holder.missing);
        title.performClick();
        assertEquals(1, holder.clicks);
    }
}
