/*
 * Restores a class already under way and checks that the student rejoins it with every piece of
 * state. The teacher's stub client first sets up the state: class start, a board podium, a draw
 * grant, a countdown, an answer sheet and a chat line. `join()` then opens the room, and the first
 * test checks that each piece comes back from the server, along with the RTC channel, uid, role
 * and speakerphone. The other tests cover binding a socket service left running and a per-class
 * flag that shows the classroom server's address.
 */
package com.lorvenor.live;

import static com.lorvenor.testing.Stubs.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.lorvenor.beidou_android.R;
import com.lorvenor.beidou_android.base.SP;
import com.lorvenor.live.view.SoundWaveImageView;

import org.junit.Test;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;

/** Job 1: a page's class-begin call opens the room, which restores the class and joins the channel. */
public class JoinTest extends RoomTest {

    @Test
    public void aPageOpensTheRoomWhichRestoresTheClassAndJoinsTheChannel() throws Exception {
        teacherSends("CID_C_Start_Req", "{}");
        teacherSends("CID_Podium_Ops_Req", "{\"operateType\":\"on\",\"podium\":{\"podiumType\":\"board\",\"podiumKey\":\"b1\",\"page\":\"1\",\"pagekey\":\"b1_1\"}}");
        teacherSends("CID_Actions_GrantDraw_Req", "{\"grantUserId\":\"" + me + "\",\"operateType\":\"on\"}");
        teacherSends("CID_Set_CDTime_Req", "{\"leftSeconds\":90}");
        teacherSends("CID_AnswerOps_Req", "{\"operateMode\":\"on\",\"operateType\":\"partAdegpc\",\"scheduleId\":\"s7\",\"numberList\":\"3,4\"}");
        teacherSends("CID_Chat_Msg_Req", "{\"content\":\"同学们好\"}");
        // Waiting for the chat notification to come back to the teacher makes sure the server
        // holds the line before the student joins, so it arrives as history.
        gets(teacher, "CID_Chat_Msg_Ntf", j -> true);

        join();
        RtcEngine engine = RtcEngine.current();
        // The channel name is "class_" plus the class id, and the RTC uid is the student's user id
        // parsed as an int.
        assertEquals("class_" + classId, engine.getChannelName());
        assertEquals(Integer.parseInt(me), engine.getUid());
        assertEquals(IRtcEngineEventHandler.ClientRole.CLIENT_ROLE_BROADCASTER, engine.getClientRole());
        assertEquals("李华", text(R.id.tv_name_teacher));
        assertEquals("小明", text(R.id.tv_name_me));
        assertEquals("第" + classId + "课", text(R.id.tv_class_title));
        // The draw tool comes from the grant, the countdown label from the set time and the
        // message list from history; all three arrive asynchronously after join.
        waitUntil(() -> shown(R.id.ll_draw_tool) && shown(R.id.tv_time) && ChannelActivity.msgList.size() == 1);

        // With the board podium on, none of the other main areas is visible.
        assertFalse(shown(R.id.iv_desk_bg) || shown(R.id.fl_video) || shown(R.id.fl_ppt) || shown(R.id.fl_group));
        assertTrue(text(R.id.tv_time).matches("01:(2\\d|30)"));   // 90 s set before: the server rounds what is left up
        assertEquals("同学们好", ChannelActivity.msgList.get(0).getContent());
        assertTrue(shown(R.id.web_view_ti));
        // The expected URL is the configured practice address plus `schedule_id` and `topic_id`
        // taken from `scheduleId` and `numberList`. The trailing `time` parameter changes per
        // load, so it is stripped before comparing.
        assertEquals(SP.INSTANCE.getConfigInfo().getClassroomPractice() + "?schedule_id=s7&topic_id=3,4",
                shadowOf((android.webkit.WebView) view(R.id.web_view_ti)).getLastLoadedUrl().replaceAll("&time=\\d+$", ""));
        assertTrue(engine.isSpeakerphone());

        view(R.id.fl_content_main).performClick();
        assertTrue(shown(R.id.ll_state_tip));
        // The class started before join, so the clock already shows a few seconds, between 1 and
        // 9.
        assertTrue(text(R.id.tv_time_long).matches("00:00:0[1-9]"));

        // the teacher's voice shows on the teacher's tile (the login reply's upstream uid)
        engine.speak(Integer.parseInt(teacher.userId()), 200);
        // The tile's progress takes the volume passed to `speak`, so 200 in gives 200 shown.
        waitUntil(() -> ((SoundWaveImageView) view(R.id.iv_teacher_sound)).getProgress() == 200);
    }

    @Test
    public void withASocketServiceStillRunningTheRoomBindsItAndJoins() {
        // This test passes as long as `join()` completes with the service already running.
        socketServiceRuns();
        join();
    }

    @Test
    public void theClassSettingShowsTheClassroomAddress() throws Exception {
        // Turning on the class's `showRTM` function makes the room show the classroom stub's host
        // and port as "host:port".
        classroom.setFunc(classId, "showRTM", true);
        join();
        waitUntil(() -> shown(R.id.tv_show_rtm));
        assertEquals(classroom.host() + ":" + classroom.port(), text(R.id.tv_show_rtm));
    }
}
