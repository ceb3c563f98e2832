package com.ixvonor.nightcolorhouse.utils;

/**
 * Tells a second tap within 500 ms from a real one.
 */
public class NoDoubleClickUtils {
    private static final long INTERVAL = 500;
    private static long lastClickTime;

    public synchronized static boolean isDoubleClick() {
        long now = System.currentTimeMillis();
        // Every call moves the mark, so taps 400 ms apart all keep counting as double.
        boolean isDouble = now - lastClickTime < INTERVAL;
        lastClickTime = now;
        return isDouble;
    }
}
