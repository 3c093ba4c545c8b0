/*
 * Drives the room's class clock and the teacher's countdown on Robolectric's main looper, which
 * `seconds(n)` advances in simulated one-second steps. Teacher messages from the stub server start
 * the clock or set the countdown. After each step the tests read `room.duration`, the ring player
 * and the texts of the status bar and countdown label.
 */
package com.lorvenor.live;

import static com.lorvenor.testing.Stubs.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lorvenor.beidou_android.R;

import org.junit.Test;

import java.time.Duration;

/** Job 6: the class clock with the online count, and the teacher's countdown. */
public class ClockTest extends RoomTest {

    /** Lets n seconds pass, one at a time (a tick posts the next one when it runs). */
    private static void seconds(int n) {
        // With n zero or negative the loop does not run, and no simulated time passes.
        for (int i = 0; i < n; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void theClassStartRunsTheClockWhichATapShowsWithTheOnlineCount() throws Exception {
        join();
        seconds(2);
        // Two idle seconds before the start request leave the counter at zero: only
        // `CID_C_Start_Req` sets it running.
        assertEquals(0, room.duration);   // not started: no time counts
        teacherSends("CID_C_Start_Req", "{}");
        // Trace: duration is 1 here, 2 after the next second (shown on tap as 00:00:02), 3 after
        // one more, and 5 after the last two.
        waitUntil(() -> room.duration == 1);
        seconds(1);

        view(R.id.fl_content_main).performClick();
        assertTrue(shown(R.id.ll_state_tip));
        assertEquals("00:00:02", text(R.id.tv_time_long));
        seconds(1);
        assertEquals("00:00:03", text(R.id.tv_time_long));
        // The online count of 2 is the teacher's stub client plus this student.
        assertEquals("2", text(R.id.tv_online_num));
        seconds(2);
        assertFalse(shown(R.id.ll_state_tip));
        assertEquals(5, room.duration);
    }

    @Test
    public void theTeachersCountdownCountsDownAndRingsAtZero() throws Exception {
        join();
        // 2 seconds left shows as 00:02 in mm:ss, drops to 00:01 a second later, and at zero the
        // label hides and the ring starts.
        teacherSends("CID_Set_CDTime_Req", "{\"leftSeconds\":2}");
        waitUntil(() -> shown(R.id.tv_time));
        assertEquals("00:02", text(R.id.tv_time));
        seconds(1);
        assertEquals("00:01", text(R.id.tv_time));
        // The null check lets this pass while no ring player has been created yet.
        assertFalse(room.ringPlayer != null && room.ringPlayer.isPlaying());
        seconds(1);
        assertFalse(shown(R.id.tv_time));
        assertTrue(room.ringPlayer.isPlaying());
        // Matching the descriptor length against the `ring.wav` asset shows that the player was
        // opened on that asset.
        assertEquals(app.getAssets().openFd("ring.wav").getLength(), room.ringFd.getLength());
    }
}
