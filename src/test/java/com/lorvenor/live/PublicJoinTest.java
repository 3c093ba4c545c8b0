package com.lorvenor.live;

import static com.lorvenor.testing.Stubs.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lorvenor.beidou_android.R;
import com.lorvenor.beidou_android.base.SP;

import org.junit.Test;
import org.robolectric.shadows.util.DataSource;

/** Jobs 1 and 2: a page's largeclassbegin opens the screen, which plays the stream and joins the class; its clock and count. */
public class PublicJoinTest extends PublicTest {

    @Test
    public void aPageOpensTheScreenWhichPlaysTheStreamJoinsAndPullsTheChat() throws Exception {
        teacher.send("CID_C_Start_Req", "{}");
        teacher.send("CID_Chat_Msg_Req", "{\"content\":\"同学们好\"}");
        gets(teacher, "CID_Chat_Msg_Ntf", j -> true);   // the class has begun and has the line
        join();
        assertTrue(text(R.id.tv_time_long).matches("00:00:0[1-9]"));   // the class's time so far
        assertEquals(classroom.port(), SP.INSTANCE.getRtm().getPort());
        assertEquals("公开课" + classId, text(R.id.tv_class_name));
        assertEquals(DataSource.toDataSource(stream(1)), players.get(0).getDataSource());
        waitUntil(() -> !shown(R.id.p_view));
        assertTrue(players.get(0).isPrepared());
        assertEquals(teacher.userId(), screen.teacherId);
        assertEquals(me, screen.myInfo.getUserId());
        waitUntil(() -> PublicClassActivity.msgList.size() == 1 && rows() == 1);
        assertEquals("同学们好", PublicClassActivity.msgList.get(0).getContent());
    }

    @Test
    public void withASocketServiceStillRunningTheScreenBindsItAndJoins() {
        socketServiceRuns();
        join();
    }

    @Test
    public void theClassStartRunsTheClockAndTheCountFollowsWhoIsIn() throws Exception {
        join();
        tick();
        assertEquals("2", text(R.id.tv_online_num));   // the teacher and me
        assertEquals("", text(R.id.tv_time_long));     // not begun
        teacher.send("CID_C_Start_Req", "{}");
        waitUntil(() -> "00:00:01".equals(text(R.id.tv_time_long)));
        tick();
        assertEquals("00:00:02", text(R.id.tv_time_long));

        anotherStudent();
        waitUntil(() -> {   // the bar refreshes while shown: a tap shows it again
            if (!shown(R.id.ll_state_tip)) view(R.id.rl_chat).performClick();
            tick();
            return "3".equals(text(R.id.tv_online_num));
        });
    }
}
