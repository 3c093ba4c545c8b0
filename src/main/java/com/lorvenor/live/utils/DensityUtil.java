package com.lorvenor.live.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/** Screen sizes in pixels. */
public class DensityUtil {

    public static int getWindowWidth(Context context) {
        return metrics(context).widthPixels;
    }

    public static int getWindowHeight(Context context) {
        return metrics(context).heightPixels;
    }

    private static DisplayMetrics metrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }
}
