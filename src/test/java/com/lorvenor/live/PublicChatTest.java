package com.lorvenor.live;

import static com.lorvenor.testing.Stubs.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lorvenor.beidou_android.R;

import org.junit.Test;

import java.time.Duration;

import stubs.server.ClassroomClient;

/** Job 3: the chat tab, lines through the server, the floating lines in full screen and the teacher's chat off. */
public class PublicChatTest extends PublicTest {

    @Test
    public void theTabListsTheHistoryAndASentLineReachesAnotherStudentOnce() throws Exception {
        ClassroomClient other = anotherStudent();
        teacher.send("CID_Chat_Msg_Req", "{\"content\":\"同学们好\"}");
        gets(teacher, "CID_Chat_Msg_Ntf", j -> true);
        join();
        waitUntil(() -> rows() == 1);

        ((EditText) view(R.id.et_content)).setText("老师好");
        view(R.id.tv_send).performClick();
        assertEquals(2, rows());
        assertEquals("", ((EditText) view(R.id.et_content)).getText().toString());
        JsonObject there = gets(other, "CID_Chat_Msg_Ntf", j -> "老师好".equals(j.get("content").getAsString()));
        assertEquals(me, there.getAsJsonObject("userInfo").get("userId").getAsString());

        // the own line comes back from the server before the teacher's: not listed twice
        teacher.send("CID_Chat_Msg_Req", "{\"content\":\"很好\"}");
        waitUntil(() -> rows() == 3);
        assertEquals("很好", PublicClassActivity.msgList.getLast().getContent());
    }

    @Test
    public void inFullScreenWithThePanelClosedALineShowsTheDotAndFloatsForFiveSeconds() throws Exception {
        join();
        view(R.id.ib_full).performClick();
        assertFalse(shown(R.id.tv_red_dot));
        teacher.send("CID_Chat_Msg_Req", "{\"content\":\"看黑板\"}");
        LinearLayout floating = view(R.id.ll_chat_container);
        waitUntil(() -> floating.getChildCount() == 1);
        assertTrue(shown(R.id.tv_red_dot));
        assertEquals("李华 看黑板", ((TextView) floating.getChildAt(0)).getText().toString());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(0, floating.getChildCount());
        view(R.id.btn_chat_msg).performClick();
        assertTrue(shown(R.id.fl_chat_layout));
        assertFalse(shown(R.id.tv_red_dot));
        assertEquals(1, rows());
    }

    @Test
    public void twoLinesArrivingTogetherAreBothListed() throws Exception {
        teacher.send("CID_Chat_Msg_Req", "{\"content\":\"同学们好\"}");
        gets(teacher, "CID_Chat_Msg_Ntf", j -> true);
        join();
        waitUntil(() -> rows() == 1);   // the history first
        teacherSaysTogether("第一句", "第二句");
        waitUntil(() -> rows() == 3);
        assertEquals("第一句", PublicClassActivity.msgList.get(1).getContent());
        assertEquals("第二句", PublicClassActivity.msgList.get(2).getContent());
    }

    @Test
    public void theTeachersChatOffDisablesTheInputAndOnEnablesIt() throws Exception {
        join();
        EditText input = view(R.id.et_content);
        assertTrue(input.isEnabled());
        teacher.send("CID_Chat_Operate_Req", "{\"chatOn\":0}");
        waitUntil(() -> !input.isEnabled());
        assertEquals(screen.getString(R.string.forbidden_chat), input.getHint().toString());

        teacher.send("CID_Chat_Operate_Req", "{\"chatOn\":1}");
        waitUntil(input::isEnabled);
        assertEquals("", input.getHint().toString());
    }
}
