package com.android.pay.alipay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

@RunWith(RobolectricTestRunner.class)
public class AliPayTest {

    /**
     * With no Alipay app and its gateway out of reach (the proxy is a closed local port), the
     * served SDK answers 4000; the wrapper reports that as a failure, on the main thread.
     */
    @Test
    public void unpaidAnswerGoesToFailureOnMainThread() throws Exception {
        // Port 0 picks a free port, and closing it leaves nothing listening there, so every
        // proxied request is refused.
        ServerSocket socket = new ServerSocket(0);
        String port = String.valueOf(socket.getLocalPort());
        socket.close();
        // The copy lets the finally block put back every property, the proxy ones included, for
        // later tests.
        Properties saved = (Properties) System.getProperties().clone();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", port);
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", port);
        // The SDK turns away (5000) a payment made within seconds of its clock's zero.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
        try {
            final List<String> calls = new ArrayList<>();
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            new AliPay(activity).sdkPayV2("app_id=1&method=alipay.trade.app.pay&sign=x", true, new AliPayListener() {
                @Override
                public void aliPaySuccess(String resultStatus, String result, String memo) {
                    calls.add("success");
                }

                @Override
                public void aliPaying(String resultStatus, String result, String memo) {
                    calls.add("paying");
                }

                @Override
                public void aliPayFail(String resultStatus, String result, String memo) {
                    // A failure always carries a non-empty memo.
                    assertTrue(memo.length() > 0);
                    // Records whether the callback ran on the main looper; the assertion below
                    // expects true.
                    calls.add("fail main=" + (Looper.myLooper() == Looper.getMainLooper()));
                }
            });
            // The answer is posted from another thread, so this sleeps in real time and idles the
            // main looper until a callback runs, for at most 20 s.
            for (long end = System.currentTimeMillis() + 20000; calls.isEmpty() && System.currentTimeMillis() < end; ) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // 4000 (gateway out of reach), or 5000 when another payment went just before: both unpaid
            assertEquals("[fail main=true]", calls.toString());
        } finally {
            System.setProperties(saved);
        }
    }
}
