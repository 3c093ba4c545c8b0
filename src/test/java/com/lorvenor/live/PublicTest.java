package com.lorvenor.live;

import static com.lorvenor.testing.Stubs.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.lorvenor.beidou_android.R;
import com.lorvenor.socket.service.SocketService;

import org.junit.After;
import org.junit.Before;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import stubs.server.StreamRoutes;

/**
 * The large class, which the home page's largeclassbegin call opens; the backend stand-in serves
 * the lesson's stream. Each test has a class of its own (7001 on). The players the screen makes
 * are kept in order (their shadows).
 */
@Config(qualifiers = "w800dp-h1280dp-port-mdpi")
public abstract class PublicTest extends ClassTest<PublicClassActivity> {
    private static final AtomicInteger CLASSES = new AtomicInteger(7000);

    protected final StreamRoutes streams = StreamRoutes.installed();
    protected final List<ShadowMediaPlayer> players = new ArrayList<>();
    protected PublicClassActivity screen;

    protected PublicTest() {
        super(PublicClassActivity.class, "largeclassbegin", "公开课%s", CLASSES.incrementAndGet());
    }

    @Before
    public void prepareTheScreen() {
        PublicClassActivity.msgList.clear();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    @After
    public void leaveTheClass() {
        if (controller != null && !screen.isDestroyed()) controller.pause().stop().destroy();
        for (ServiceController<SocketService> s : services) s.destroy();
    }

    /** The screen made from the intent, its socket service bound as the system binds it. */
    @Override
    protected ActivityController<PublicClassActivity> build(Intent intent) {
        screen = super.build(intent).get();
        return controller;
    }

    /** Enters the class from the home page and waits until the screen has the snapshot (its clock writes the count). */
    protected PublicClassActivity join() {
        build(classBegins()).setup();
        waitUntil(() -> screen.teacherInfo != null && !text(R.id.tv_online_num).isEmpty());
        return screen;
    }

    /** Moves this test on to a new class of its own (see moveTo). */
    protected void nextClass() throws IOException {
        moveTo(CLASSES.incrementAndGet());
    }

    /** A second of the screen's time. */
    protected static void tick() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    protected int rows() {
        return rows(R.id.rv_chat_list);
    }

    /** The address the backend gives for this lesson's stream number n. */
    protected String stream(int n) {
        return backend.url() + "files/live/" + lessonId + "-" + n + ".flv";
    }
}
