/*
 * Tests VideoActivity for recorded lessons: on prepare it seeks to the saved percentage given as
 * videorate, it reports progress to the backend once playback passes 90 percent, also under a
 * locale with a decimal comma, and it posts a bus event tagged 10017 on stop. Each test logs in
 * through the app's REST client, so progress is stored per member. It then drives the
 * ShadowVideoView by hand: set a duration, fire the prepared listener, seek.
 */
package com.lorvenor.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.VideoView;

import com.lorvenor.beidou_android.R;
import com.lorvenor.beidou_android.base.RestAPIKt;
import com.lorvenor.beidou_android.base.SP;
import com.lorvenor.beidou_android.bean.request.AuthRequestBody;
import com.lorvenor.beidou_android.bean.request.LoginForPhoneRequestBody;
import com.lorvenor.beidou_android.bean.response.LoginResponseModel;
import com.lorvenor.beidou_android.event.BusProvider;
import com.lorvenor.beidou_android.event.IBus;
import com.lorvenor.beidou_android.view.PLoadingView;
import com.lorvenor.testing.AppTest;
import com.lorvenor.testing.Stubs;

import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.server.Backend;
import stubs.server.ScreenRoutes;

/** Recorded lessons: VideoView plays as Robolectric's ShadowVideoView, which the test drives as the player. */
public class VideoActivityTest extends AppTest {
    private final Backend backend = Stubs.backend();

    /**
     * Collects the tag of every IBus event posted while registered; copy-on-write so the test can
     * read the list while events are added.
     */
    public static class Tags {
        final List<Integer> seen = new CopyOnWriteArrayList<>();

        @Subscribe
        public void on(IBus.IEvent e) {
            seen.add(e.getTag());
        }
    }

    /** Logs in through the app's REST client; the member's id. */
    public static String login(Backend backend, String phone) throws Exception {
        // Requests a code first, then logs in with the code the backend issued for that phone; the
        // token goes into SP so later app requests are made as this member.
        RestAPIKt.getAPI().getAuthCode(new AuthRequestBody(phone)).execute();
        LoginResponseModel s = RestAPIKt.getAPI()
                .loginForPhone(new LoginForPhoneRequestBody(phone, backend.smsCode(phone))).execute().body().getData();
        SP.INSTANCE.setToken(s.getAccess_token());
        return s.getMember().getId();
    }

    private ActivityController<VideoActivity> play(String id, int rate) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), VideoActivity.class)
                .putExtra("videoUrl", "http://127.0.0.1/v/" + id + ".mp4").putExtra("videoid", id).putExtra("videorate", rate);
        // setup runs the activity through create, start and resume with the videoUrl, videoid and
        // videorate extras.
        return Robolectric.buildActivity(VideoActivity.class, i).setup();
    }

    @Test
    public void seeksToSavedPercentAndSavesProgressPast90AndOnStop() throws Exception {
        String member = login(backend, "13700001111");
        Tags tags = new Tags();
        BusProvider.getBus().register(tags);
        ActivityController<VideoActivity> c = play("v7", 40);
        VideoView video = c.get().findViewById(R.id.vv_video);
        PLoadingView loading = c.get().findViewById(R.id.p_view);
        ShadowVideoView player = shadowOf(video);
        assertEquals("http://127.0.0.1/v/v7.mp4", player.getVideoURIString());
        assertTrue(loading.isShow());

        player.setDuration(600_000);
        player.getOnPreparedListener().onPrepared(null);
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
        // videorate 40 of a 600 000 ms duration: 600 000 × 40 / 100 = 240 000 ms.
        assertEquals(240_000, video.getCurrentPosition());
        assertFalse(loading.isShow());

        // 570 000 of 600 000 is 95 percent, past 90, so the progress is saved without stopping.
        video.seekTo(570_000);
        Stubs.waitUntil(() -> Integer.valueOf(95).equals(ScreenRoutes.installed().progress(member, "v7")));
        assertFalse(tags.seen.contains(10017));
        c.pause().stop();
        // The 10017 event comes only with pause and stop, as the check made before stopping shows.
        Stubs.waitUntil(() -> tags.seen.contains(10017));
        BusProvider.getBus().unregister(tags);
        c.destroy();
    }

    @Test
    public void withADecimalCommaLocaleTheProgressPast90IsSavedToo() throws Exception {
        String member = login(backend, "13700002222");
        Locale before = Locale.getDefault();
        // Under the German locale decimals format with a comma, and the saved progress must still
        // be 95. The previous default is restored in finally so other tests keep their locale.
        Locale.setDefault(Locale.GERMANY);
        try {
            ActivityController<VideoActivity> c = play("v8", 0);
            ShadowVideoView player = shadowOf((VideoView) c.get().findViewById(R.id.vv_video));
            player.setDuration(600_000);
            player.getOnPreparedListener().onPrepared(null);
            c.get().videoView.seekTo(570_000);
            Stubs.waitUntil(() -> Integer.valueOf(95).equals(ScreenRoutes.installed().progress(member, "v8")));
            c.destroy();
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void watchedToTheEndStartsOver() {
        ActivityController<VideoActivity> c = play("0", 100);
        ShadowVideoView player = shadowOf((VideoView) c.get().findViewById(R.id.vv_video));
        player.setDuration(600_000);
        player.getOnPreparedListener().onPrepared(null);
        // videorate 100 means watched to the end, so playback starts at 0 and not at the duration.
        assertEquals(0, c.get().videoView.getCurrentPosition());
        c.destroy();
    }
}
