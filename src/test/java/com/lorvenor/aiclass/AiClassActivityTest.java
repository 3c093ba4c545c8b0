/*
 * Robolectric test of one lesson from start to end. The menu's fifth lesson button must start
 * AiClassActivity with that lesson's courseware address as classUrl. The lesson must be declared
 * landscape and load that address into its web view. A call named aicourseclose through the page's
 * JavaScript bridge must then finish the activity.
 */
package com.lorvenor.aiclass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;

import com.lorvenor.beidou_android.R;
import com.lorvenor.beidou_android.view.PWebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import com.lorvenor.testing.AppTest;

import java.lang.reflect.Method;
import java.time.Duration;

public class AiClassActivityTest extends AppTest {

    @Test
    public void lessonButtonOpensItsLessonWhichClosesOnAicourseclose() throws Exception {
        AiMainActivity menu = Robolectric.setupActivity(AiMainActivity.class);
        menu.findViewById(R.id.btn_class_5).performClick();
        Intent next = shadowOf(menu).getNextStartedActivity();
        String url = "https://courseware.example/ai_courseware/lesson5/5_houhouhua.json";
        assertEquals(AiClassActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(url, next.getStringExtra("classUrl"));

        // Builds the lesson from the very intent the menu started, so the extra it reads is the
        // one checked above.
        AiClassActivity lesson = Robolectric.buildActivity(AiClassActivity.class, next).setup().get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE,
                lesson.getPackageManager().getActivityInfo(lesson.getComponentName(), 0).screenOrientation);
        PWebView web = lesson.findViewById(R.id.web_view);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));   // past the bridge's repeat-tap guard
        Object bridge = shadowOf(web).getJavascriptInterface("_dsbridge");
        // The bridge is found by its registered name and called by reflection, as page script
        // would call it. setAccessible lets the call through even when the bridge's class is not
        // public.
        Method call = bridge.getClass().getMethod("call", String.class, String.class);
        call.setAccessible(true);
        assertFalse(lesson.isFinishing());
        call.invoke(bridge, "aicourseclose", "{\"data\":{}}");
        assertTrue(lesson.isFinishing());
    }
}
