package com.lorvenor.live;

import static com.lorvenor.testing.Stubs.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lorvenor.beidou_android.R;
import com.lorvenor.socket.service.SocketService;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

import io.agora.rtc.RtcEngine;

/** The small-class room, which the home page's smallclassbegin call opens. Each test has a class of its own (5001 on). */
@Config(qualifiers = "w1024dp-h640dp-land-mdpi")
public abstract class RoomTest extends ClassTest<ChannelActivity> {
    private static final AtomicInteger CLASSES = new AtomicInteger(5000);

    protected final Context app = RuntimeEnvironment.getApplication();
    protected ChannelActivity room;

    protected RoomTest() {
        this(CLASSES.incrementAndGet());
    }

    protected RoomTest(int classId) {
        super(ChannelActivity.class, "smallclassbegin", "第%s课", classId);
    }

    @Before
    public void prepareTheRoom() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(400, 0));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    }

    @After
    public void leaveTheClass() {
        for (ServiceController<SocketService> s : services) s.destroy();   // first: no frames after the room has gone
        if (controller != null && !room.isDestroyed()) controller.pause().stop().destroy();
        RtcEngine.destroy();
    }

    /** The room made from the intent, its socket service bound as the system binds it. */
    @Override
    protected ActivityController<ChannelActivity> build(Intent intent) {
        room = super.build(intent).get();
        return controller;
    }

    /** Enters the class from the home page and waits until the room has its snapshot, chat and channel. */
    protected ChannelActivity join() {
        build(classBegins()).setup();
        waitUntil(() -> RtcEngine.current() != null && RtcEngine.current().getChannelName() != null
                && !text(R.id.tv_name_me).isEmpty() && !text(R.id.tv_name_teacher).isEmpty());
        return room;
    }

    protected void teacherSends(String cType, String json) throws IOException {
        teacher.send(cType, json);
    }

    /** A user's mic state in a mic list update, or null. */
    protected static JsonObject mic(JsonObject micList, String userId) {
        for (JsonElement e : micList.getAsJsonArray("list")) {
            JsonObject u = e.getAsJsonObject();
            if (userId.equals(u.get("userId").getAsString())) return u.getAsJsonObject("mic");
        }
        return null;
    }
}
