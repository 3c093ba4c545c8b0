package com.lorvenor.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import androidx.core.content.FileProvider;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Map;

/** Base of the app's tests: the stand-ins, a clean bus after each test, and what a page or user does. */
@RunWith(AppTestRunner.class)
public abstract class AppTest {
    private static int tests;

    /** Each test's clock starts where no earlier test's reached: time goes on, as on a device. */
    @Before
    public void clockGoesOn() {
        ShadowSystemClock.advanceBy(Duration.ofHours(++tests));
    }

    /**
     * What a device's process would not keep from one test to the next: screens subscribed to the
     * bus (EventBus.getDefault() outlives the test) and FileProvider's roots (its cache holds the
     * last test's folders).
     */
    @After
    public void processEnds() throws Exception {
        Field f = EventBus.class.getDeclaredField("typesBySubscriber");
        f.setAccessible(true);
        for (Object subscriber : new ArrayList<>(((Map<?, ?>) f.get(EventBus.getDefault())).keySet())) {
            EventBus.getDefault().unregister(subscriber);
        }
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** A page's call of a native method, through the bridge's page-side entry; the repeat-tap guard has passed. */
    public static void jsCall(WebView page, String method, String payloadJson) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        jsCallNow(page, method, payloadJson);
    }

    /** A page's call right after the last one (the repeat-tap guard may stop it). */
    public static void jsCallNow(WebView page, String method, String payloadJson) {
        Object bridge = shadowOf(page).getJavascriptInterface("_dsbridge");
        try {
            Method call = bridge.getClass().getMethod("call", String.class, String.class);
            call.setAccessible(true);
            call.invoke(bridge, method, payloadJson == null ? "{}" : "{\"data\":" + payloadJson + "}");
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        Stubs.waitUntil(() -> true);
    }

    /** The next activity the given one started, now created and shown. */
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) throw new AssertionError("nothing started from " + from.getClass().getSimpleName());
        if (!intent.getComponent().getClassName().equals(expected.getName())) {
            throw new AssertionError("started " + intent.getComponent().getClassName());
        }
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
