package com.ixvonor.nightcolorhouse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.net.JsonUtils;
import com.android.utils.DataUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** Test helper: the server replacement, the main looper and what a screen shows. */
public final class Host {

    private Host() {
    }

    public static StubServer server() {
        return StubServer.start();
    }

    /** Posts a form to the server replacement as the app's HttpUtils would (through the proxy) and returns its reply. */
    public static String call(String moduleAction, String... keyValues) throws IOException {
        StringBuilder form = new StringBuilder();
        // keyValues holds key, value pairs; an odd count throws ArrayIndexOutOfBoundsException at
        // the last key.
        for (int i = 0; i < keyValues.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(URLEncoder.encode(keyValues[i], "UTF-8")).append('=')
                    .append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
        }
        // The text after Api/ is the module and action, e.g. "Cart/addCart".
        HttpURLConnection connection = (HttpURLConnection) new URL(
                "http://www.api-host.example/index.php/Api/" + moduleAction).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        connection.getOutputStream().write(form.toString().getBytes(StandardCharsets.UTF_8));
        // The "\A" delimiter makes the whole body one token; an empty body has no token and gives
        // "".
        Scanner scanner = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A");
        return scanner.hasNext() ? scanner.next() : "";
    }

    /** Registers a new member on the server replacement and logs it in as LoginAty does; returns its user info. */
    public static Map<String, String> login(String account, String password) throws IOException {
        // Called before the first request so the server replacement is running.
        server();
        call("RegisterLog/sendVerify", "account", account, "type", "register");
        // The code is taken from the server's stored "verify" row, keyed "register:" plus the
        // account.
        String code = String.valueOf(server().state().find("verify", "key", "register:" + account).get("code"));
        Map<String, String> reply = JsonUtils.parseJSONObjectToMap(call("RegisterLog/register", "account", account,
                "verify", code, "password", password, "confirmPassword", password));
        Map<String, String> info = JsonUtils.parseJSONObjectToMap(reply.get("data"));
        Context context = RuntimeEnvironment.getApplication();
        // Stores the user info and the isLogin flag.
        new DataUtils().setInfo(context, info);
        new DataUtils().setBoolean(context, "isLogin", true);
        return info;
    }

    /** Runs the main looper, its clock in step, while replies and images arrive, for about ms milliseconds. */
    public static void settle(long ms) {
        // Each round moves the looper's clock 20 ms and then sleeps 20 ms of real time, so replies
        // from other threads arrive while the clock keeps pace; the last idle runs whatever is due
        // now.
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Keeps the interrupt flag set and stops early.
                Thread.currentThread().interrupt();
                return;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Settles until done holds, for at most ms milliseconds; returns whether it held. */
    public static boolean until(BooleanSupplier done, long ms) {
        // done is checked before the deadline, so a condition that already holds returns true even
        // when ms is 0; each round settles about 20 ms.
        for (long end = System.currentTimeMillis() + ms; !done.getAsBoolean(); ) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            settle(20);
        }
        return true;
    }

    /** The intent of the next activity started from a screen, which must be of class screen. */
    public static Intent next(Activity from, Class<?> screen) {
        // The shadow hands out each started intent once; a second call gives the next one or null.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Opens the activity an intent names, as the system would, and lets it settle. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) throws ClassNotFoundException {
        // The class comes from the intent's component name; the cast is unchecked, so a wrong T
        // fails only where the result is used.
        T aty = Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent)
                .setup().get();
        settle(100);
        return aty;
    }

    public static String text(Activity aty, int id) {
        return ((TextView) aty.findViewById(id)).getText().toString();
    }

    /** The first view of a type under root, depth first. */
    public static <T extends View> T find(View root, Class<T> type) {
        // The root is tested before its children; null when nothing under it matches.
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The texts of the shown TextViews under view, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        // Hidden views and empty texts are left out.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** A finger drag from fromY to toY across a pull-to-refresh view, then released. */
    public static void drag(View ptr, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, (fromY + toY) / 2, 0));
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, toY, 0));
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, toY, 0));
    }

    /** Draws the activity's window into a PNG file. */
    public static void screenshot(Activity activity, File file) throws IOException {
        View decor = activity.getWindow().getDecorView();
        // The decor must be laid out: a width or height of 0 makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        // PNG is lossless, so the quality of 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }
}
