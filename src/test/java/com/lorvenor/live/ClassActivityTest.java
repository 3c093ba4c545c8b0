/*
 * Checks how the class screen reacts to the teacher's classroom activities. A like raises this
 * student's count, plays the like sound and shows a dialog that closes after three seconds. A race
 * question counts down before its button appears, and the first tap wins. Answer operations open
 * exercise pages in a web view whose JavaScript calls minimise, submit and close it. Results are
 * read from views, from Robolectric's toast and dialog shadows, and from frames that other clients
 * receive through gets.
 */
package com.lorvenor.live;

import static com.lorvenor.testing.Stubs.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvenor.beidou_android.R;
import com.lorvenor.beidou_android.base.SP;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubs.server.ClassroomClient;

/** Job 5: likes, the race to answer and the exercise pages. */
public class ClassActivityTest extends RoomTest {

    /** The text of the latest toast with a picture (the race results), or "". */
    private static String imageToast() {
        Toast t = ShadowToast.getLatestToast();
        // Only a toast with its own view counts; a plain text toast or no toast gives "", so waits
        // on a race result keep polling.
        return t == null || t.getView() == null ? "" : ((TextView) t.getView().findViewById(R.id.tv_text)).getText().toString();
    }

    private void answerOps(String mode, String type) throws Exception {
        // The mode (on, stop, off) and the type choose what happens; schedule s1 and questions 1,2
        // appear in the loaded page address.
        teacherSends("CID_AnswerOps_Req", "{\"operateMode\":\"" + mode + "\",\"operateType\":\"" + type
                + "\",\"scheduleId\":\"s1\",\"numberList\":\"1,2\"}");
    }

    private void teacherSeesMyAnswers() {
        // Blocks until the teacher's mic list shows this student's answered list as 1,2; gets
        // throws after ten seconds otherwise.
        gets(teacher, "CID_Mic_List_Update_Ntf", j -> mic(j, me) != null && "1,2".equals(mic(j, me).get("answeredList").getAsString()));
    }

    @Test
    public void aLikePlaysTheSoundRaisesTheCountAndShowsTheDialog() throws Exception {
        join();
        teacherSends("CID_Like_Incr_Req", "{\"userId\":\"" + me + "\"}");
        waitUntil(() -> "1".equals(text(R.id.tv_like_me)) && room.likeDialog.isShowing());
        assertTrue(room.likePlayer.isPlaying());
        // The descriptor the room plays from has the same length as the like.mp3 asset.
        assertEquals(app.getAssets().openFd("like.mp3").getLength(), room.likeFd.getLength());
        // Advancing the main looper's clock by three seconds is enough for the like dialog to
        // close on its own.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(room.likeDialog.isShowing());
    }

    @Test
    public void aRaceQuestionCountsDownThenTheFirstTapWins() throws Exception {
        ClassroomClient other = anotherStudent();
        join();
        teacherSends("CID_Race_Question_Req", "{}");
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        TextView button = ShadowDialog.getLatestDialog().findViewById(R.id.btn_responder);
        assertFalse(button.isShown());
        // The button is hidden during the countdown and shows once 4.1 seconds of looper time have
        // passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4100));
        assertTrue(button.isShown());
        button.performClick();
        waitUntil(() -> "恭喜你抢到了".equals(imageToast()));
        // The result toast's view is not built on an Activity context, so it can outlive the room
        // screen.
        assertFalse(ShadowToast.getLatestToast().getView().getContext() instanceof Activity);   // kept past the room
        other.send("CID_Race_Answer_Req", "{}");   // a second tap: the first one has won
        // The reply to the later tap carries gotBell naming this student, who tapped first.
        assertEquals(me, gets(other, "CID_Race_Answer_Rsp", j -> true).get("gotBell").getAsString());

        teacherSends("CID_Race_Question_Req", "{}");
        // A new round's dialog is told apart from the old one by a different button instance.
        waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btn_responder) != button);
        other.send("CID_Race_Answer_Req", "{}");   // the other student is first this time: the room names them
        // When the other student taps first, the toast gives their nickname and this student's
        // dialog closes.
        waitUntil(() -> (otherName + " 抢到了").equals(imageToast()) && !ShadowDialog.getLatestDialog().isShowing());

        teacherSends("CID_Race_Question_Req", "{}");
        teacherSends("CID_Race_Clear_Req", "{}");
        // A round cleared with no taps ends with the no-participant toast.
        waitUntil(() -> "本轮没有人参与抢答～".equals(imageToast()));
    }

    @Test
    public void answerOperationsOpenTheExercisePagesWhoseCallsSubmitMinimiseAndClose() throws Exception {
        join();
        WebView page = view(R.id.web_view_ti);
        answerOps("on", "partAdegpc");
        waitUntil(() -> shown(R.id.web_view_ti));
        // The trailing time parameter changes with each load, so it is stripped; the rest is the
        // practice address with schedule_id and topic_id taken from the request.
        assertEquals(SP.INSTANCE.getConfigInfo().getClassroomPractice() + "?schedule_id=s1&topic_id=1,2",
                shadowOf(page).getLastLoadedUrl().replaceAll("&time=\\d+$", ""));

        jsCall(page, "pickuptopic", "{}");
        // pickuptopic hides the page and shows the pick-up icon, and tapping that icon brings the
        // page back.
        waitUntil(() -> shown(R.id.iv_pick_up_topic) && !shown(R.id.web_view_ti));
        view(R.id.iv_pick_up_topic).performClick();
        assertTrue(shown(R.id.web_view_ti));

        jsCall(page, "submitresult", "{\"message\":\"答对 2 题\"}");
        // submitresult closes the page with the topic_result toast; the message it carries is only
        // shown once the teacher stops the exercise.
        waitUntil(() -> !shown(R.id.web_view_ti) && app.getString(R.string.topic_result).equals(toast()));
        teacherSeesMyAnswers();
        answerOps("stop", "partAdegpc");
        waitUntil(() -> "答对 2 题".equals(toast()));
        answerOps("off", "partAdegpc");

        answerOps("on", "answerStatistics");
        // startsWith lets the answer-card address carry more parameters after schedule_id and
        // role=0.
        waitUntil(() -> shown(R.id.web_view_ti) && shadowOf(page).getLastLoadedUrl().startsWith(
                SP.INSTANCE.getConfigInfo().getAnswerCard() + "?schedule_id=s1&role=0"));
        jsCall(page, "finishAnswer", "{\"message\":\"已交卷\"}");
        waitUntil(() -> !shown(R.id.web_view_ti) && "已交卷".equals(toast()));
        teacherSeesMyAnswers();

        answerOps("on", "myAnswer");
        waitUntil(() -> shown(R.id.web_view_ti));
        jsCall(page, "closeQuestion", "{}");
        // closeQuestion hides both the page and the pick-up icon.
        waitUntil(() -> !shown(R.id.web_view_ti) && !shown(R.id.iv_pick_up_topic));
    }
}
