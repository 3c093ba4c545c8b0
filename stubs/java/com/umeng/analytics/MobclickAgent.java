/*
 * Stand-in for Umeng's analytics (com.umeng.analytics.MobclickAgent). The served AAR
 * (com.umeng.umsdk:common 9.x) cannot run on this JVM: its class files carry no stack map frames,
 * so the verifier rejects them (VerifyError). This one keeps the visible time of each screen in
 * memory instead of reporting it to Umeng.
 */
package com.umeng.analytics;

import android.content.Context;
import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

public class MobclickAgent {
    private static final Map<String, Long> shownSince = new HashMap<>();
    private static final Map<String, Long> shownFor = new HashMap<>();

    /** A screen became visible. */
    public static synchronized void onResume(Context context) {
        shownSince.put(context.getClass().getName(), SystemClock.elapsedRealtime());
    }

    /** A screen is no longer visible: its visible time is added to its total. */
    public static synchronized void onPause(Context context) {
        Long since = shownSince.remove(context.getClass().getName());
        if (since != null) shownFor.merge(context.getClass().getName(), SystemClock.elapsedRealtime() - since, Long::sum);
    }
}
