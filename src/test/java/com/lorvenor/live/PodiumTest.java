/*
 * Checks how the teacher's podium and layout messages rearrange the room's main area. `podium()`
 * sends a podium-on message whose key and page key are built from the type, then waits until
 * `room.currentDesk` and the visible-area list both match. `mainArea()` builds that list from
 * `AREAS` in array order. Seat and PPT layout messages give positions and sizes as fractions of
 * the board, which the tests turn into pixels using `boardWidth()`.
 */
package com.lorvenor.live;

import static com.lorvenor.testing.Stubs.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvenor.beidou_android.R;

import org.junit.Test;

import io.agora.rtc.RtcEngine;

import stubs.server.ClassroomClient;

/** Job 4: the teacher's podium operations switch the main area; seat windows and the PPT window. */
public class PodiumTest extends RoomTest {
    /**
     * The array order fixes the order of names in `mainArea()`; the snap podium, for example,
     * gives "fl_video fl_share_board".
     */
    private static final int[] AREAS = {R.id.iv_desk_bg, R.id.fl_video, R.id.fl_share_board, R.id.fl_ppt, R.id.fl_group};

    /** The areas shown over the board, by name. */
    private String mainArea() {
        StringBuilder shown = new StringBuilder();
        // Names join with spaces and the trailing one is trimmed; with none visible the result is
        // the empty string, which the board podium expects.
        for (int id : AREAS) if (shown(id)) shown.append(app.getResources().getResourceEntryName(id)).append(' ');
        return shown.toString().trim();
    }

    /**
     * For type "ppt" this sends podiumKey "ppt1" and pagekey "ppt1_1". `more` is pasted inside the
     * podium object, so it must start with a comma or be empty.
     */
    private void podium(String type, String more, String area) throws Exception {
        teacherSends("CID_Podium_Ops_Req", "{\"operateType\":\"on\",\"podium\":{\"podiumType\":\"" + type + "\",\"podiumKey\":\""
                + type + "1\",\"page\":\"1\",\"pagekey\":\"" + type + "1_1\"" + more + "}}");
        waitUntil(() -> room.currentDesk.equals(type) && mainArea().equals(area));
    }

    private FrameLayout.LayoutParams lay(int id) {
        return (FrameLayout.LayoutParams) view(id).getLayoutParams();
    }

    private int boardWidth() {
        // Board width is the laid-out width of the main content view, the base for every
        // fractional layout below.
        return view(R.id.fl_content_main).getLayoutParams().width;
    }

    @Test
    public void thePodiumSwitchesTheMainAreaBetweenDeskCameraBoardsPptVideoAndGroup() throws Exception {
        join();
        String byTeacher = ",\"userId\":\"" + teacher.userId() + "\"";
        int teacherUid = Integer.parseInt(teacher.userId());
        RtcEngine engine = RtcEngine.current();
        // The board podium shows none of the areas in `AREAS`.
        podium("board", "", "");
        podium("desk", ",\"url\":\"" + backend.url() + "pages/desk.png\"", "iv_desk_bg");
        podium("camera", byTeacher, "fl_video");
        FrameLayout remote = view(R.id.fl_remote_container);
        // The teacher's remote video view is the first child of the remote container.
        assertEquals(remote.getChildAt(0), engine.getRemoteCanvas(teacherUid).view);
        podium("snap", byTeacher, "fl_video fl_share_board");
        podium("topic", "", "fl_share_board");
        // The URL's {page} placeholder and `totalPages` 3 describe the slide images the PPT area
        // loads.
        podium("ppt", ",\"url\":\"" + backend.url() + "pages/ppt/{page}.png\",\"totalPages\":\"3\"", "fl_ppt");
        podium("video", byTeacher, "fl_video");
        podium("film", byTeacher, "fl_video");
        podium("group", "", "fl_group");
        RecyclerView grid = (RecyclerView) ((FrameLayout) view(R.id.fl_group)).getChildAt(0);
        assertEquals(1, grid.getAdapter().getItemCount());   // the students on the mic list: here only me
        podium("board", "", "");
        // The draw tool stays hidden because no draw grant was sent in this test.
        assertEquals(View.GONE, view(R.id.ll_draw_tool).getVisibility());
    }

    @Test
    public void onTheCameraPodiumMyCameraSendsTheFullSizeProfileUntilThePodiumChanges() throws Exception {
        join();
        RtcEngine engine = RtcEngine.current();
        waitUntil(engine::isSendingVideo);
        podium("camera", ",\"userId\":\"" + me + "\"", "fl_video");
        // Putting this student's camera on the podium raises the encoder to 15 fps; any other
        // podium returns it to 10.
        assertEquals(15, engine.getEncoderConfiguration().frameRate);
        podium("desk", "", "iv_desk_bg");
        assertEquals(10, engine.getEncoderConfiguration().frameRate);
    }

    @Test
    public void aSecondGroupPodiumShowsOnlyWhoIsStillOnTheMicList() throws Exception {
        // The other student is in before this one joins, so the first group grid lists two.
        ClassroomClient other = anotherStudent();
        join();
        podium("group", "", "fl_group");
        assertEquals(2, ((RecyclerView) ((FrameLayout) view(R.id.fl_group)).getChildAt(0)).getAdapter().getItemCount());
        other.send("CID_Logout_Req", "{}");
        // Waiting for the other student's `micOn` to reach 0 ensures the server has dropped them
        // before the podium switches.
        gets(teacher, "CID_Mic_List_Update_Ntf", j -> mic(j, other.userId()) != null && mic(j, other.userId()).get("micOn").getAsInt() == 0);
        podium("desk", "", "iv_desk_bg");   // the room has the mic list without the other student first
        podium("group", "", "fl_group");
        assertEquals(1, ((RecyclerView) ((FrameLayout) view(R.id.fl_group)).getChildAt(0)).getAdapter().getItemCount());
    }

    @Test
    public void seatWindowsComeMoveAndGoAndThePptWindowFollowsItsLayout() throws Exception {
        join();
        FrameLayout seats = view(R.id.fl_small_video);
        teacherSends("CID_Seat_Lay_Req", "{\"operateType\":\"on\",\"targetUid\":\"" + me + "\",\"lay\":{\"x\":0.5,\"y\":0.25,\"w\":0.25,\"h\":0.25}}");
        waitUntil(() -> seats.getChildCount() == 1);
        assertTrue(shown(R.id.fl_small_video));
        // Trace: x 0.5 on a 1000 px board gives a leftMargin of 500, and the cast truncates any
        // fraction.
        assertEquals((int) (0.5 * boardWidth()), ((FrameLayout.LayoutParams) seats.getChildAt(0).getLayoutParams()).leftMargin);
        assertEquals(app.getString(R.string.student_platform), text(R.id.rv_platform_me));
        View seatVideo = seats.getChildAt(0).findViewById(R.id.fl_video_container);
        // A seat window takes over the local video: the local canvas view moves into the seat's
        // container.
        assertEquals(seatVideo, RtcEngine.current().getLocalCanvas().view.getParent());

        teacherSends("CID_Seat_Lay_Req", "{\"operateType\":\"mov\",\"targetUid\":\"" + me + "\",\"lay\":{\"x\":0.1,\"y\":0.25,\"w\":0.5,\"h\":0.5}}");
        // The move message keeps the single seat and sets leftMargin to 0.1 and width to 0.5 of
        // the board width.
        waitUntil(() -> ((FrameLayout.LayoutParams) seats.getChildAt(0).getLayoutParams()).leftMargin == (int) (0.1 * boardWidth()));
        assertEquals((int) (0.5 * boardWidth()), seats.getChildAt(0).getLayoutParams().width);

        teacherSends("CID_Seat_Lay_Req", "{\"operateType\":\"off\",\"targetUid\":\"" + me + "\"}");
        waitUntil(() -> seats.getChildCount() == 0);
        // Removing the seat returns the local video to the student's own tile.
        assertEquals(view(R.id.fl_video_container_me), RtcEngine.current().getLocalCanvas().view.getParent());

        podium("ppt", ",\"url\":\"" + backend.url() + "pages/ppt/{page}.png\",\"totalPages\":\"3\"", "fl_ppt");
        // The PPT area starts at full board width.
        assertEquals(boardWidth(), lay(R.id.fl_ppt).width);
        // `f` 1 applies the floating layout given by x, y, w and h; `f` 0 restores full width with
        // no margin.
        teacherSends("CID_Podium_Lay_Req", "{\"podiumType\":\"ppt\",\"lay\":{\"f\":1,\"x\":0.2,\"y\":0.1,\"w\":0.5,\"h\":0.5}}");
        waitUntil(() -> lay(R.id.fl_ppt).width == (int) (0.5 * boardWidth()));
        assertEquals((int) (0.2 * boardWidth()), lay(R.id.fl_ppt).leftMargin);
        teacherSends("CID_Podium_Lay_Req", "{\"podiumType\":\"ppt\",\"lay\":{\"f\":0}}");
        waitUntil(() -> lay(R.id.fl_ppt).width == boardWidth() && lay(R.id.fl_ppt).leftMargin == 0);
    }
}
