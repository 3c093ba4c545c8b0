/*
 * Checks the share-code screen on its own: type builds ScreenCodeActivity, types a code and taps
 * share. A well-formed code for an open display finishes the screen with RESULT_OK and the session
 * as JSON, whose fields must equal what ScreenRoutes holds for that code; a malformed one leaves
 * the screen open with a toast.
 */
package com.lorvenor.beidou_android.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.google.gson.Gson;
import com.lorvenor.beidou_android.R;
import com.lorvenor.beidou_android.bean.response.AgoraInfo;
import com.lorvenor.testing.AppTest;
import com.lorvenor.testing.Stubs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import stubs.server.Backend;
import stubs.server.ScreenRoutes;

import static com.lorvenor.live.VideoActivityTest.login;

public class ScreenCodeActivityTest extends AppTest {
    private final Backend backend = Stubs.backend();

    private ScreenCodeActivity type(String code) {
        ScreenCodeActivity a = Robolectric.setupActivity(ScreenCodeActivity.class);
        ((EditText) a.findViewById(R.id.et_screen_code)).setText(code);
        a.findViewById(R.id.btn_screen_share).performClick();
        return a;
    }

    @Test
    public void typedCodeReturnsTheShareSession() throws Exception {
        // Each test first logs a member in with the helper shared from VideoActivityTest.
        login(backend, "13700002222");
        String code = ScreenRoutes.installed().openDisplay();
        ScreenCodeActivity a = type(code);
        Stubs.waitUntil(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // The session arrives as a JSON string extra under AgoraInfo and is read back with Gson.
        AgoraInfo info = new Gson().fromJson(shadowOf(a).getResultIntent().getStringExtra("AgoraInfo"), AgoraInfo.class);
        Map<String, Object> session = ScreenRoutes.installed().session(code);
        assertEquals(ScreenRoutes.APP_ID, info.getAppId());
        assertEquals(session.get("upstreamName"), info.getUpstreamName());
        assertEquals(session.get("upstreamKey"), info.getUpstreamKey());
        assertTrue(info.getUid() > 0);
    }

    @Test
    public void badlyFormedCodeIsRefusedWithAToast() throws Exception {
        login(backend, "13700002222");
        // Three digits where six are required.
        ScreenCodeActivity a = type("123");
        Stubs.waitUntil(() -> "共享码为6位数字".equals(ShadowToast.getTextOfLatestToast()));
        // Running the main looper lets any posted finish happen before the screen is checked as
        // still open.
        ShadowLooper.idleMainLooper();
        assertFalse(a.isFinishing());
    }
}
