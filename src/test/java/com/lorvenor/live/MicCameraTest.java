/*
 * Tests the student's mic, camera and flip buttons both in the local RTC engine stub and in what
 * the teacher sees on the server's mic list. `teacherSeesMine` blocks until a mic-list
 * notification at the teacher carries this student's entry with a given status. That way each
 * press is checked on both sides. In these tests status 2 follows a press that turns a stream off
 * and 3 one that turns it back on. The teacher's lock and camera-request messages are checked
 * through button alpha, toasts and the request dialog.
 */
package com.lorvenor.live;

import static com.lorvenor.testing.Stubs.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lorvenor.beidou_android.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import io.agora.rtc.RtcEngine;

/** Job 3: the mic and camera buttons, the server's mic list, locks, the teacher's camera request, flip. */
public class MicCameraTest extends RoomTest {

    /**
     * Returns this student's entry from the first matching notification. Notifications without an
     * entry for the student fail the predicate and are skipped.
     */
    private JsonObject teacherSeesMine(String key, int value) {
        return mic(gets(teacher, "CID_Mic_List_Update_Ntf", j -> {
            JsonObject m = mic(j, me);
            return m != null && m.get(key).getAsInt() == value;
        }), me);
    }

    @Test
    public void theButtonsSwitchTheLocalStreamsAndTellTheClass() throws Exception {
        join();
        RtcEngine engine = RtcEngine.current();
        waitUntil(() -> engine.isSendingAudio() && engine.isSendingVideo() && !view(R.id.btn_mic).isSelected());

        view(R.id.btn_mic).performClick();
        assertFalse(engine.isSendingAudio());
        // Muting reports `muteStatus` 2 together with `operateType` "mute".
        assertEquals("mute", teacherSeesMine("muteStatus", 2).get("operateType").getAsString());
        assertTrue(view(R.id.btn_mic).isSelected());

        view(R.id.btn_camera).performClick();
        assertFalse(engine.isSendingVideo());
        teacherSeesMine("cameraStatus", 2);
        // The room's own record of the camera status updates only after the server round trip,
        // hence the wait.
        waitUntil(() -> view(R.id.btn_camera).isSelected() && room.myInfo.getMic().getCameraStatus() == 2);

        // The second press unmutes, which the server reports as `muteStatus` 3.
        view(R.id.btn_mic).performClick();
        teacherSeesMine("muteStatus", 3);
        assertTrue(engine.isSendingAudio());

        assertTrue(engine.isFrontCamera());
        view(R.id.btn_flip).performClick();
        assertFalse(engine.isFrontCamera());
    }

    @Test
    public void aLockedMicOrCameraRefusesItsButton() throws Exception {
        join();
        // The teacher locks both streams: mute and cameraOff stop sending and dim both buttons to
        // alpha 0.5.
        teacherSends("CID_Mic_List_Operate_Req", "{\"targetUser\":\"" + me + "\",\"operateType\":\"mute\"}");
        teacherSends("CID_Mic_List_Operate_Req", "{\"targetUser\":\"" + me + "\",\"operateType\":\"cameraOff\"}");
        RtcEngine engine = RtcEngine.current();
        waitUntil(() -> !engine.isSendingAudio() && !engine.isSendingVideo() && view(R.id.btn_camera).getAlpha() == 0.5f);
        assertEquals(0.5f, view(R.id.btn_mic).getAlpha(), 0);

        // A locked button only shows a toast and leaves the streams off.
        view(R.id.btn_mic).performClick();
        assertEquals(app.getString(R.string.mic_forbidden), toast());
        view(R.id.btn_camera).performClick();
        assertEquals(app.getString(R.string.camera_forbidden), toast());
        assertFalse(engine.isSendingAudio() || engine.isSendingVideo());
    }

    @Test
    public void theTeachersCameraRequestAsksAndAgreeOpensTheCamera() throws Exception {
        join();
        // The camera must be off first, so that the teacher's cameraOn arrives as a request
        // dialog.
        view(R.id.btn_camera).performClick();
        teacherSeesMine("cameraStatus", 2);
        teacherSends("CID_Mic_List_Operate_Req", "{\"targetUser\":\"" + me + "\",\"operateType\":\"cameraOn\"}");
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.camera_open), ((TextView) ask.findViewById(R.id.tv_title)).getText().toString());

        // Agreeing starts video, the server then reports status 3, and the dialog is dismissed.
        ask.findViewById(R.id.tv_sure).performClick();
        assertTrue(RtcEngine.current().isSendingVideo());
        teacherSeesMine("cameraStatus", 3);
        assertFalse(ask.isShowing());
    }
}
