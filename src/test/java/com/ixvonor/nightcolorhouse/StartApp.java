package com.ixvonor.nightcolorhouse;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs the app in its host against the server replacement, from the launcher through
 * the first-run guide to the main screen, then prints the main screen's texts and saves it as
 * target/main-screen.png. Run with `mvn test -Dtest=StartApp`; left out of the normal test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        System.out.println("Server replacement on 127.0.0.1:" + Host.server().port());
        GuideAty guide = Robolectric.buildActivity(GuideAty.class).setup().get();
        ((ViewPager) guide.findViewById(R.id.guide_vp)).setCurrentItem(2);
        Host.settle(1500);
        Intent launcher = shadowOf(guide).getNextStartedActivity();
        LauncherAty splash = Robolectric.buildActivity(LauncherAty.class, launcher).setup().get();
        // Waits in real time for the launcher to start the main screen.
        Host.settle(3000);
        Intent main = shadowOf(splash).getNextStartedActivity();
        MainAty aty = Robolectric.buildActivity(MainAty.class, main).setup().get();
        // Five seconds for the main screen's replies and images before the texts and screenshot.
        Host.settle(5000);
        System.out.println("Main screen: " + Host.texts(aty.getWindow().getDecorView()));
        File png = new File("target/main-screen.png");
        Host.screenshot(aty, png);
        System.out.println("Saved " + png.getAbsolutePath());
    }
}
