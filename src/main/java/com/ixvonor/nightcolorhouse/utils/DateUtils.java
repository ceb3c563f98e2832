package com.ixvonor.nightcolorhouse.utils;

import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Server times as text: Unix seconds, or "yyyy-MM-dd HH:mm:ss" / "yyyy-MM-dd" strings. Countdowns
 * tick once a second on the text view and stop at the end time or when the view is rebound.
 */
public class DateUtils {
    /**
     * One running tick per view. Binding the view again replaces the earlier tick.
     */
    private static final Map<TextView, Runnable> countDowns = new WeakHashMap<>();

    /**
     * 多久以前, e.g. "刚刚", "5分钟前", "3小时前", "2天前", then the date.
     */
    public static String showTimeBefore(String time) {
        long millis = toMillis(time);
        if (millis < 0) {
            return "";
        }
        // Example: 90 minutes ago gives "1小时前". A time in the future gives a negative count and
        // shows "刚刚".
        long minutes = (System.currentTimeMillis() - millis) / 60000;
        if (minutes < 1) {
            return "刚刚";
        } else if (minutes < 60) {
            return minutes + "分钟前";
        } else if (minutes < 24 * 60) {
            return minutes / 60 + "小时前";
        } else if (minutes < 30 * 24 * 60) {
            return minutes / (24 * 60) + "天前";
        }
        // 30 days or more shows the plain date.
        return format(millis, "yyyy-MM-dd");
    }

    public static String showDateY_M_d(String time) {
        long millis = toMillis(time);
        return millis < 0 ? "" : format(millis, "yyyy-MM-dd");
    }

    /**
     * 团购倒计时: "距开始" before start, "剩余" until end, then "已结束".
     */
    public static void showTimeDownByTime(String start, String end, TextView textView) {
        countDown(toMillis(start), toMillis(end), textView, null, null);
    }

    /**
     * The same countdown for times given as date strings.
     */
    public static void showTimeDownByY_M_D(String start, String end, TextView textView) {
        countDown(toMillis(start), toMillis(end), textView, null, null);
    }

    /**
     * 秒杀倒计时 in hour, minute and second boxes, to the start and then to the end.
     */
    public static void showSecondKillTime(String start, String end, TextView hour, TextView minute, TextView second) {
        countDown(toMillis(start), toMillis(end), hour, minute, second);
    }

    private static void countDown(final long start, final long end, final TextView first, final TextView minute, final TextView second) {
        // Stops the tick already running on this view, so a rebound view does not run two
        // countdowns.
        first.removeCallbacks(countDowns.remove(first));
        Runnable tick = new Runnable() {
            @Override
            public void run() {
                long now = System.currentTimeMillis();
                // Before start the count runs to start, afterwards to end. An unreadable start is
                // -1, so the count goes straight to end.
                long left = ((now < start ? start : end) - now) / 1000;
                // An unreadable end shows zero and stops.
                if (left < 0 || end < 0) {
                    left = 0;
                }
                // h is total hours. Example: 90061 s gives d 1, h 25, m 1, s 1, shown as boxes
                // "25" "01" "01" or as "剩余1天01:01:01" using h % 24.
                long d = left / 86400, h = left / 3600, m = left / 60 % 60, s = left % 60;
                if (minute != null) {
                    first.setText(two(h));
                    minute.setText(two(m));
                    second.setText(two(s));
                } else if (left == 0) {
                    first.setText("已结束");
                } else {
                    first.setText((now < start ? "距开始" : "剩余") + (d > 0 ? d + "天" : "")
                            + two(h % 24) + ":" + two(m) + ":" + two(s));
                }
                // Reposts every second while time is left; at zero the map entry is dropped.
                if (left > 0) {
                    first.postDelayed(this, 1000);
                } else {
                    countDowns.remove(first);
                }
            }
        };
        countDowns.put(first, tick);
        // The first tick runs at once, so the text appears without a one-second wait.
        tick.run();
    }

    private static String two(long n) {
        return n < 10 ? "0" + n : String.valueOf(n);
    }

    private static String format(long millis, String pattern) {
        // A new formatter is made per call because SimpleDateFormat is not thread-safe.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
    }

    /**
     * @return epoch milliseconds, or -1 when the text is empty or unreadable
     */
    private static long toMillis(String time) {
        if (time == null || time.trim().length() == 0) {
            return -1;
        }
        time = time.trim();
        if (time.matches("\\d+")) {
            long value = Long.parseLong(time);
            // More than 11 digits is read as milliseconds, otherwise as seconds. Example:
            // "1500000000" is multiplied by 1000.
            return time.length() > 11 ? value : value * 1000;
        }
        // Longest pattern first: parse reads only a leading match, so "yyyy-MM-dd" would also
        // accept a full timestamp and drop its time.
        for (String pattern : new String[]{"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"}) {
            try {
                return new SimpleDateFormat(pattern, Locale.CHINA).parse(time).getTime();
            } catch (ParseException ignored) {
            }
        }
        return -1;
    }
}
