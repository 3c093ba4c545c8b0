/*
 * Tests each way the room closes, plus the camera and mic permission request. The back key and the
 * back button go through a confirm dialog. A kick-out and the class end each finish the room with
 * a toast. A socket that drops walks the disconnect dialog from quiet retries to "connecting" to
 * "disconnected", and its connect button reconnects. `confirm(title)` waits for the latest dialog
 * and checks its title, so every click lands on the intended dialog.
 */
package com.lorvenor.live;

import static com.lorvenor.testing.Stubs.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.lorvenor.beidou_android.R;
import com.lorvenor.beidou_android.base.SP;
import com.lorvenor.beidou_android.bean.response.RtmGateWayDataIpModel;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import io.agora.rtc.RtcEngine;

/** Job 7: leaving, the class end and a kick-out, a lost connection; and the permissions the room asks for. */
public class LeaveTest extends RoomTest {

    /** The confirm dialog shown now, with this title. */
    private Dialog confirm(int title) {
        // The dialog appears asynchronously; requiring `isShowing` keeps an earlier, dismissed
        // dialog from being picked.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(title), ((TextView) d.findViewById(R.id.tv_title)).getText().toString());
        return d;
    }

    @Test
    public void backAsksThenLogsOutAndCloses() throws Exception {
        join();
        room.onBackPressed();
        // Cancel keeps the room open; the second round confirms instead.
        confirm(R.string.back_classroom).findViewById(R.id.tv_cancel).performClick();
        assertFalse(room.isFinishing());

        view(R.id.btn_back).performClick();
        confirm(R.string.back_classroom).findViewById(R.id.tv_sure).performClick();
        // Confirming logs the student out first: the teacher sees this student's `micOn` go to 0
        // before the room finishes.
        gets(teacher, "CID_Mic_List_Update_Ntf", j -> mic(j, me) != null && mic(j, me).get("micOn").getAsInt() == 0);
        waitUntil(room::isFinishing);
    }

    @Test
    public void theClassEndAndAKickOutCloseTheRoom() throws Exception {
        join();
        teacherSends("CID_Remote_Logout_Req", "{\"targetUser\":\"" + me + "\"}");
        waitUntil(() -> room.isFinishing() && app.getString(R.string.tip_kick_out).equals(toast()));

        // Closing the first room lets the second `join()` open a fresh one within the same test.
        closeScreen();
        join();
        teacherSends("CID_C_End_Req", "{}");
        waitUntil(() -> room.isFinishing() && app.getString(R.string.class_finish).equals(toast()));
    }

    @Test
    public void aLostConnectionShowsTheDialogWhoseConnectButtonFetchesTheAddressAndReconnects() throws Exception {
        // Port 0 asks the system for a free port; the backlog of 1 on loopback is enough for the
        // single connection the room makes.
        try (ServerSocket lost = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            android.content.Intent begins = classBegins();
            // The stored RTM address points at this socket instead of the classroom stub, so the
            // room's first link lands here.
            SP.INSTANCE.setRtm(new RtmGateWayDataIpModel("127.0.0.1", lost.getLocalPort()));   // a server that goes away
            build(begins).setup();
            // `accept` blocks until the room has connected.
            Socket first = lost.accept();
            lost.close();   // before the link drops: the first retry, at once, finds no server
            // Closing the accepted socket drops the link, which starts the room's retries.
            first.close();
        }
        // the first retries are quiet, the third one on shows "connecting", after the fifth it gives up
        waitLong(() -> room.disconnectDialog != null && room.disconnectDialog.isShow());
        assertEquals(app.getString(R.string.room_connecting), ((TextView) room.disconnectDialog.findViewById(R.id.tv_disconnect_state)).getText().toString());
        // The connect button appears only once the retries give up, and at that point the state
        // text has switched to disconnected.
        waitLong(() -> room.disconnectDialog.findViewById(R.id.btn_disconnect_connect).isShown());
        assertEquals(app.getString(R.string.room_disconnected), ((TextView) room.disconnectDialog.findViewById(R.id.tv_disconnect_state)).getText().toString());

        room.disconnectDialog.findViewById(R.id.btn_disconnect_back).performClick();
        // Cancelling the back confirmation leaves the disconnect dialog in place, so its connect
        // button can be pressed next.
        confirm(R.string.back_classroom).findViewById(R.id.tv_cancel).performClick();

        room.disconnectDialog.findViewById(R.id.btn_disconnect_connect).performClick();
        // Connect fetches the address again; the stored RTM port becomes the classroom stub's, and
        // the teacher's name showing again proves the room re-joined.
        waitUntil(() -> !room.disconnectDialog.isShow() && "李华".equals(text(R.id.tv_name_teacher)));
        // The stored RTM port now equals the classroom stub's port, replacing the lost socket's.
        assertEquals(classroom.port(), SP.INSTANCE.getRtm().getPort());
    }

    /** The room opened without camera and mic granted: what it asks the system for. */
    private ShadowActivity.PermissionsRequest roomAsksForCameraAndMic() {
        // Denying both permissions before the room is built makes the room request them at
        // startup.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        build(classBegins()).setup();
        return shadowOf(room).getLastRequestedPermission();
    }

    @Test
    public void theRoomAsksForCameraAndMicThroughItsFragmentAndADenialClosesIt() {
        ShadowActivity.PermissionsRequest asked = roomAsksForCameraAndMic();
        // Camera and mic are asked for together, in one request of two permissions.
        assertTrue(asked.requestedPermissions.length == 2);
        room.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals("请设置权限", toast());
        assertTrue(room.isFinishing());
    }

    @Test
    public void anInterruptedCameraAndMicRequestLeavesTheRoomOpen() {
        ShadowActivity.PermissionsRequest asked = roomAsksForCameraAndMic();
        // Empty permission and result arrays are what an interrupted request delivers; the room
        // must treat that as neither grant nor denial.
        room.onRequestPermissionsResult(asked.requestCode, new String[0], new int[0]);
        assertFalse(room.isFinishing());
    }

    @Test
    public void cameraAndMicGrantedOnceInClassKeepTheChannelAsItIs() throws Exception {
        // Join proceeds even though both permissions are denied.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        join();
        ShadowActivity.PermissionsRequest asked = shadowOf(room).getLastRequestedPermission();
        teacherSends("CID_Podium_Ops_Req", "{\"operateType\":\"on\",\"podium\":{\"podiumType\":\"camera\",\"userId\":\"" + me + "\"}}");
        RtcEngine engine = RtcEngine.current();
        // A frame rate of 15 is the camera-podium profile, so the channel is set up before the
        // grant arrives.
        waitUntil(() -> shown(R.id.fl_video) && engine.getEncoderConfiguration().frameRate == 15);
        room.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(15, engine.getEncoderConfiguration().frameRate);   // not set up and joined again
    }
}
