/*
 * Tests the public class screen's chat: history on join, sending through the server, the server's
 * echo of the student's own line not being listed twice, the red dot and floating lines in full
 * screen, an empty list for the next class and the teacher turning chat off and on. It leans on
 * helpers from `PublicTest` such as `rows()`, `aLineFloatsForFiveSeconds()`,
 * `twoLinesComeTogether` and `nextClass()`.
 */
package com.lorvenor.live;

import static com.lorvenor.testing.Stubs.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.google.gson.JsonObject;
import com.lorvenor.beidou_android.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.ClassroomClient;

/** Job 3: the chat tab, lines through the server, the floating lines in full screen and the teacher's chat off. */
public class PublicChatTest extends PublicTest {

    @Test
    public void theTabListsTheHistoryAndASentLineReachesAnotherStudentOnce() throws Exception {
        ClassroomClient other = anotherStudent();
        teacher.send("CID_Chat_Msg_Req", "{\"content\":\"同学们好\"}");
        // Waiting for the echo ensures the server has stored the line before join, so it arrives
        // as history.
        gets(teacher, "CID_Chat_Msg_Ntf", j -> true);
        join();
        waitUntil(() -> rows() == 1);

        ((EditText) view(R.id.et_content)).setText("老师好");
        view(R.id.tv_send).performClick();
        // The sent line is listed at once, before any server reply, and the input is cleared.
        assertEquals(2, rows());
        assertEquals("", ((EditText) view(R.id.et_content)).getText().toString());
        JsonObject there = gets(other, "CID_Chat_Msg_Ntf", j -> "老师好".equals(j.get("content").getAsString()));
        // The other student receives the line with this student's user id as the sender.
        assertEquals(me, there.getAsJsonObject("userInfo").get("userId").getAsString());

        // the own line comes back from the server before the teacher's: not listed twice
        teacher.send("CID_Chat_Msg_Req", "{\"content\":\"很好\"}");
        // Three rows rather than four: the echoed own line was not added again, and the last one
        // listed is the teacher's.
        waitUntil(() -> rows() == 3);
        assertEquals("很好", PublicClassActivity.msgList.getLast().getContent());
    }

    @Test
    public void inFullScreenWithThePanelClosedALineShowsTheDotAndFloatsForFiveSeconds() throws Exception {
        join();
        // Full screen with the chat panel closed is the state in which a new line floats and sets
        // the dot.
        view(R.id.ib_full).performClick();
        aLineFloatsForFiveSeconds();
        view(R.id.btn_chat_msg).performClick();
        assertTrue(shown(R.id.fl_chat_layout));
        assertFalse(shown(R.id.tv_red_dot));
        // Opening the panel clears the red dot and lists the one line that arrived.
        assertEquals(1, rows());
    }

    @Test
    public void twoLinesArrivingTogetherAreBothListedAndFloatInFullScreen() throws Exception {
        twoLinesComeTogether(PublicClassActivity.msgList, () -> view(R.id.ib_full).performClick());
        assertEquals(3, rows());
    }

    @Test
    public void afterLeavingAClassWithALineTheNextClassWithNoChatListsNoLines() throws Exception {
        join();
        teacher.send("CID_Chat_Msg_Req", "{\"content\":\"下课前交作业\"}");
        waitUntil(() -> rows() == 1);
        // Back with confirm finishes the screen, and `closeScreen()` releases it before the next
        // class opens.
        screen.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();
        waitUntil(screen::isFinishing);
        closeScreen();

        nextClass();
        join();
        // `msgList` is a static field of the activity, so it must be emptied for the next class to
        // list zero lines.
        assertEquals(0, rows());
    }

    @Test
    public void theTeachersChatOffDisablesTheInputAndOnEnablesIt() throws Exception {
        join();
        EditText input = view(R.id.et_content);
        assertTrue(input.isEnabled());
        // `chatOn` 0 disables the input and sets the forbidden-chat hint; `chatOn` 1 enables it
        // and clears the hint.
        teacher.send("CID_Chat_Operate_Req", "{\"chatOn\":0}");
        waitUntil(() -> !input.isEnabled());
        assertEquals(screen.getString(R.string.forbidden_chat), input.getHint().toString());

        teacher.send("CID_Chat_Operate_Req", "{\"chatOn\":1}");
        waitUntil(input::isEnabled);
        assertEquals("", input.getHint().toString());
    }
}
