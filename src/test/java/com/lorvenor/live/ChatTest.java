/*
 * Drives the class screen's chat from end to end. A teacher's line sent before joining shows as
 * history, and the student's own line reaches another student with the student's user id and is
 * kept on the device for the next join. While the panel is closed a line floats, an H5 setting
 * swaps the panel for a web page, and the teacher's chat switch turns the input off and on. Each
 * test joins first and then opens the panel with openPanel; send fills the input and taps send.
 */
package com.lorvenor.live;

import static com.lorvenor.testing.Stubs.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.lorvenor.beidou_android.R;
import com.lorvenor.beidou_android.base.SP;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import stubs.server.ClassroomClient;

/** Job 2: the chat panel, lines through the server, the floating lines and the teacher's chat off. */
public class ChatTest extends RoomTest {

    private void openPanel() {
        view(R.id.btn_message).performClick();
        // The wait ends only when the list's row count equals the static msgList, so the adapter
        // has bound every kept line before any test counts rows.
        waitUntil(() -> view(R.id.et_content) != null && rows(R.id.rv_chat_list) == ChannelActivity.msgList.size());
    }

    private void send(String line) {
        ((EditText) view(R.id.et_content)).setText(line);
        view(R.id.tv_send).performClick();
    }

    @Test
    public void thePanelShowsTheHistoryAndASentLineReachesAnotherStudentOnce() throws Exception {
        ClassroomClient other = anotherStudent();
        // The line goes out before the student joins, so it must reach the screen as history, the
        // single entry awaited below.
        teacherSends("CID_Chat_Msg_Req", "{\"content\":\"同学们好\"}");
        join();
        waitUntil(() -> ChannelActivity.msgList.size() == 1);
        openPanel();
        assertEquals(1, rows(R.id.rv_chat_list));

        send("老师好");
        JsonObject there = gets(other, "CID_Chat_Msg_Ntf", j -> "老师好".equals(j.get("content").getAsString()));
        // The other student's copy names its sender by user id, which must be this student's id.
        assertEquals(me, there.getAsJsonObject("userInfo").get("userId").getAsString());
        // the own line comes back from the server: kept on the device, not shown twice
        waitUntil(() -> room.chatMsgUtils.queryMsgByLessonIs(classId, lessonId).size() == 2);
        assertEquals(2, rows(R.id.rv_chat_list));
        // A successful send leaves the input empty.
        assertEquals("", ((EditText) view(R.id.et_content)).getText().toString());

        // the next join of this lesson shows the kept lines before the server answers
        closeScreen();
        // Only create() has run at this point, yet both kept lines are already in msgList with the
        // student's line second.
        ActivityController<ChannelActivity> again = build(classBegins()).create();
        assertEquals(2, ChannelActivity.msgList.size());
        assertEquals("老师好", ChannelActivity.msgList.get(1).getContent());
        again.start().resume().visible();
        waitUntil(() -> !text(R.id.tv_name_me).isEmpty());
        // After the name shows, the server has answered, and the count is still 2: its history
        // does not add the kept lines again.
        assertEquals(2, ChannelActivity.msgList.size());
    }

    @Test
    public void withThePanelClosedANewLineShowsTheDotAndFloatsForFiveSeconds() throws Exception {
        join();
        aLineFloatsForFiveSeconds();
        openPanel();
        // Opening the panel clears the red dot, and the line that floated away is still one row in
        // the list.
        assertFalse(shown(R.id.tv_red_dot));
        assertEquals(1, rows(R.id.rv_chat_list));
    }

    @Test
    public void twoLinesArrivingTogetherAreBothKeptAndBothFloat() throws Exception {
        // On this screen the panel is already closed after join, so the closing step does nothing.
        twoLinesComeTogether(ChannelActivity.msgList, () -> {});
    }

    @Test
    public void withTheH5ChatSettingThePanelShowsTheChatPage() throws Exception {
        classroom.setFunc(classId, "chatOnH5", true);
        join();
        openPanel();
        assertTrue(shown(R.id.pwb_chat));
        // The chat page loads exactly the chat address from the saved config.
        assertEquals(SP.INSTANCE.getConfigInfo().getChat(), shadowOf((WebView) view(R.id.pwb_chat)).getLastLoadedUrl());
    }

    @Test
    public void theTeachersChatOffDisablesTheInputAndOnEnablesIt() throws Exception {
        join();
        openPanel();
        EditText input = view(R.id.et_content);
        assertTrue(input.isEnabled());
        teacherSends("CID_Chat_Operate_Req", "{\"chatOn\":0}");
        waitUntil(() -> !input.isEnabled());
        // With chat off, the input is disabled and its hint becomes the forbidden-chat string;
        // turning chat on again restores an empty hint.
        assertEquals(app.getString(R.string.forbidden_chat), input.getHint().toString());

        teacherSends("CID_Chat_Operate_Req", "{\"chatOn\":1}");
        waitUntil(input::isEnabled);
        assertEquals("", input.getHint().toString());
    }
}
