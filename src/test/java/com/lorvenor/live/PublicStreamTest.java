/*
 * Checks the large-class screen's video area. Full screen turns it to landscape, hides the chat
 * and shows the message bar, and the switch alternates the video width between 4:3 and 16:9 of the
 * window height. A player error shows the loading view until a new address plays, while a refused
 * or failed address fetch keeps it up with no player.
 */
package com.lorvenor.live;

import static com.lorvenor.testing.Stubs.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.os.Looper;

import com.lorvenor.beidou_android.R;
import com.lorvenor.live.utils.DensityUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import stubs.server.Backend;

/** Jobs 4 and 5: full screen and the picture's aspect; a player error and a refused stream address. */
public class PublicStreamTest extends PublicTest {

    @Test
    public void fullScreenTurnsToLandscapeTheSwitchChangesTheAspectAndBackReturns() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 1000));   // a second to prepare
        join();
        // Before any picture the switch only toasts switch_view_error.
        view(R.id.btn_switch).performClick();   // no picture yet
        assertEquals(screen.getString(R.string.switch_view_error), toast());

        view(R.id.ib_full).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, screen.getRequestedOrientation());
        assertFalse(shown(R.id.fl_chat_layout) || shown(R.id.ib_full));
        assertTrue(shown(R.id.rl_message));
        // One second on the main looper lets the 1000 ms prepare delay pass, so the loading view
        // hides.
        tick();
        assertFalse(shown(R.id.p_view));
        int height = DensityUtil.getWindowHeight(screen);
        // Integer division: with a window height of 600 the width is 800 here and 1066 at 16:9
        // (9600 / 9 truncated).
        assertEquals(height * 4 / 3, view(R.id.ijk_video).getLayoutParams().width);
        view(R.id.btn_switch).performClick();
        assertTrue(view(R.id.btn_switch).isSelected());
        assertEquals(height * 16 / 9, view(R.id.ijk_video).getLayoutParams().width);
        view(R.id.btn_switch).performClick();
        assertFalse(view(R.id.btn_switch).isSelected());
        assertEquals(height * 4 / 3, view(R.id.ijk_video).getLayoutParams().width);

        // Back in full screen only leaves full screen: portrait again, and the screen does not
        // finish.
        screen.onBackPressed();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, screen.getRequestedOrientation());
        assertTrue(shown(R.id.fl_chat_layout) && shown(R.id.ib_full));
        assertFalse(shown(R.id.rl_message) || screen.isFinishing());
    }

    @Test
    public void aPlayerErrorShowsTheLoadingViewAndPlaysTheAddressFetchedAgain() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 1000));
        join();
        tick();
        assertFalse(shown(R.id.p_view));
        streams.offAir(lessonId);
        streams.onAir(lessonId);   // the teacher's stream starts again, at a new address
        // The error on the first player makes the screen fetch the address again; with the stream
        // restarted it gets number 2 and a second player.
        players.get(0).invokeErrorListener(MediaPlayer.MEDIA_ERROR_SERVER_DIED, 0);
        waitUntil(() -> players.size() == 2);
        assertTrue(shown(R.id.p_view));
        assertEquals(DataSource.toDataSource(stream(2)), players.get(1).getDataSource());
        tick();
        assertFalse(shown(R.id.p_view));
    }

    @Test
    public void aRefusedStreamAddressSaysSoAndTheLoadingViewStays() throws Exception {
        streams.offAir(lessonId);
        join();
        waitUntil(() -> screen.getString(R.string.tip_login_rtm_fail).equals(toast()));
        // A failed address fetch creates no player and never hides the loading view.
        assertTrue(shown(R.id.p_view) && players.isEmpty());
    }

    @Test
    public void aServerErrorForTheStreamAddressSaysSoAndTheLoadingViewStays() throws Exception {
        // The stream address request answers 503 with an empty body.
        backend.route("GET", "lesson/" + lessonId + "/stream", r -> new Backend.Reply(503, "text/plain", new byte[0]));
        join();
        waitUntil(() -> screen.getString(R.string.tip_login_rtm_fail).equals(toast()));
        assertTrue(shown(R.id.p_view) && players.isEmpty());
    }
}
