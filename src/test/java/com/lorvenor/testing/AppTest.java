package com.lorvenor.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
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

    /** Screens of one test stay subscribed to the bus (EventBus.getDefault() outlives the test). */
    @After
    public void unsubscribeAll() throws Exception {
        Field f = EventBus.class.getDeclaredField("typesBySubscriber");
        f.setAccessible(true);
        for (Object subscriber : new ArrayList<>(((Map<?, ?>) f.get(EventBus.getDefault())).keySet())) {
            EventBus.getDefault().unregister(subscriber);
        }
    }

    /** A page's call of a native method, through the bridge's page-side entry; the repeat-tap guard has passed. */
    public static void jsCall(WebView page, String method, String payloadJson) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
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
