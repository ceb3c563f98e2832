package com.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import com.android.utils.DataUtils;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    public static class ScreenAty extends BaseActivity {
        boolean requested;

        @Override
        protected int setContentLayoutById() {
            return 0;
        }

        @Override
        protected void initialize() {
        }

        @Override
        protected void onHttpRequest() {
            super.onHttpRequest();
            requested = true;
        }
    }

    @Test
    public void loginStateAndUserInfoPersistAndStayShared() {
        ScreenAty aty = Robolectric.buildActivity(ScreenAty.class).setup().get();
        assertTrue(aty.requested);
        assertFalse(aty.isLogin());
        Map<String, String> info = new HashMap<String, String>();
        info.put("m_id", "9");
        info.put("gold", "10");
        aty.setUserInfo(info);
        aty.setLogin(true);
        aty.getUserInfo().put("gold", "4");
        assertEquals("4", aty.getUserInfo().get("gold"));

        ScreenAty next = Robolectric.buildActivity(ScreenAty.class).setup().get();
        assertTrue(next.isLogin());
        assertEquals("9", next.getUserInfo().get("m_id"));
        assertEquals("9", new DataUtils().getInfo(next).get("m_id"));
        next.setLogin(false);
        assertFalse(aty.isLogin());
    }

    @Test
    public void startsActivitiesWithExtras() {
        ScreenAty aty = Robolectric.buildActivity(ScreenAty.class).setup().get();
        Bundle extras = new Bundle();
        extras.putString("id", "3");
        aty.startActivity(ScreenAty.class, extras);
        assertEquals("3", Shadows.shadowOf(aty).getNextStartedActivity().getStringExtra("id"));
        aty.startActivity(ScreenAty.class, null);
        assertEquals(ScreenAty.class.getName(),
                Shadows.shadowOf(aty).getNextStartedActivity().getComponent().getClassName());
    }
}
