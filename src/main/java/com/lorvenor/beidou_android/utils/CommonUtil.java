package com.lorvenor.beidou_android.utils;

import android.os.SystemClock;

/** The repeat-tap guard of the page bridge. */
public class CommonUtil {
    private static final long INTERVAL = 500;
    private static long lastTime = -INTERVAL;

    /** True when called again within half a second of the last call that passed. */
    public static synchronized boolean isLongDoubleClick() {
        long now = SystemClock.elapsedRealtime();
        if (now - lastTime < INTERVAL) return true;
        lastTime = now;
        return false;
    }
}
