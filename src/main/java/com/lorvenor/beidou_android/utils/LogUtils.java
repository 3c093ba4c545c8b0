package com.lorvenor.beidou_android.utils;

import android.util.Log;

import com.lorvenor.beidou_android.BuildConfig;

/** Log lines, written only in builds with LOG_DEBUG. */
public class LogUtils {
    private static final String TAG = "beidou";

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (BuildConfig.LOG_DEBUG) Log.d(tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        if (BuildConfig.LOG_DEBUG) Log.e(TAG, String.valueOf(msg));
    }

    public static void i(String msg) {
        if (BuildConfig.LOG_DEBUG) Log.i(TAG, String.valueOf(msg));
    }
}
