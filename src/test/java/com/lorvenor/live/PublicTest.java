package com.lorvenor.live;

import static com.lorvenor.testing.Stubs.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvenor.beidou_android.R;
import com.lorvenor.beidou_android.base.RestAPIKt;
import com.lorvenor.beidou_android.base.SP;
import com.lorvenor.beidou_android.bean.request.AuthRequestBody;
import com.lorvenor.beidou_android.bean.request.LoginForPhoneRequestBody;
import com.lorvenor.beidou_android.bean.request.LoginForPwdRequestBody;
import com.lorvenor.beidou_android.bean.response.LoginResponseModel;
import com.lorvenor.beidou_android.page.MainActivity;
import com.lorvenor.beidou_android.utils.CommonUtil;
import com.lorvenor.socket.service.SocketService;
import com.lorvenor.testing.AppTest;
import com.lorvenor.testing.Stubs;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import stubs.server.Backend;
import stubs.server.Classroom;
import stubs.server.ClassroomClient;
import stubs.server.StreamRoutes;

/**
 * The large class as a student enters it: logged in as xiaoming, the home page's largeclassbegin
 * call, the screen MainActivity opens; lihua teaches the class through the classroom stand-in's
 * teacher connection, and the backend stand-in serves the lesson's stream. Each test has a class
 * of its own (7001 on). The players the screen makes are kept in order (their shadows).
 */
@Config(qualifiers = "w800dp-h1280dp-port-mdpi")
public abstract class PublicTest extends AppTest {
    private static final AtomicInteger CLASSES = new AtomicInteger(7000);
    private static final AtomicInteger PHONES = new AtomicInteger(16_000_000 + (int) (System.nanoTime() % 1_000_000));

    protected final Backend backend = Stubs.backend();
    protected final Classroom classroom = Stubs.classroom();
    protected final StreamRoutes streams = StreamRoutes.installed();
    protected final String classId = String.valueOf(CLASSES.incrementAndGet());
    protected final String lessonId = "9" + classId;
    protected final List<ClassroomClient> clients = new ArrayList<>();
    protected final List<ShadowMediaPlayer> players = new ArrayList<>();
    private final List<ServiceController<SocketService>> services = new ArrayList<>();
    protected ClassroomClient teacher;
    protected MainActivity home;
    protected ActivityController<PublicClassActivity> controller;
    protected PublicClassActivity screen;
    protected String me;

    @Before
    public void logInAndOpenHome() throws Exception {
        Field guard = CommonUtil.class.getDeclaredField("lastTime");
        guard.setAccessible(true);
        guard.setLong(null, -10_000);
        PublicClassActivity.msgList.clear();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        LoginResponseModel login = RestAPIKt.getAPI()
                .loginForPwd(new LoginForPwdRequestBody("xiaoming", "53f6730064b5cb439ce6b8539a906a32")).execute().body().getData();
        SP.INSTANCE.setToken(login.getAccess_token());
        SP.INSTANCE.setUser(login.getMember());
        SP.INSTANCE.setRtm(login.getRtm());
        me = login.getMember().getId();
        teacher = client(ClassroomClient.accessToken(backend.url(), "lihua", "lihua123"), "1");
        waitUntil(() -> SP.INSTANCE.getConfigInfo() != null);
        home = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void leaveTheClass() throws IOException {
        if (controller != null && !screen.isDestroyed()) controller.pause().stop().destroy();
        for (ServiceController<SocketService> s : services) s.destroy();
        for (ClassroomClient c : clients) c.close();
    }

    protected ClassroomClient client(String accessToken, String role) throws IOException {
        ClassroomClient c = new ClassroomClient(classroom.host(), classroom.port());
        clients.add(c);
        c.login(classId, accessToken, role);
        return c;
    }

    /** A second student, a new member logged in with an SMS code, in this class. */
    protected ClassroomClient anotherStudent() throws IOException {
        String phone = "139" + PHONES.incrementAndGet();
        RestAPIKt.getAPI().getAuthCode(new AuthRequestBody(phone)).execute();
        String token = RestAPIKt.getAPI().loginForPhone(new LoginForPhoneRequestBody(phone, backend.smsCode(phone)))
                .execute().body().getData().getAccess_token();
        return client(token, "0");
    }

    /** The home page's largeclassbegin call for this class; the screen it starts, not yet created. */
    protected Intent classBegins() {
        jsCall(home.getHomeFragment().getWebView(), "largeclassbegin", "{\"lessonId\":\"" + lessonId + "\",\"classId\":\""
                + classId + "\",\"clazzId\":\"" + classId + "\",\"role\":\"0\",\"name\":\"公开课" + classId + "\",\"cover\":\"\"}");
        Intent[] started = new Intent[1];
        waitUntil(() -> {
            Intent i = shadowOf(home).getNextStartedActivity();
            if (i != null && i.getComponent() != null && PublicClassActivity.class.getName().equals(i.getComponent().getClassName())) started[0] = i;
            return started[0] != null;
        });
        return started[0];
    }

    /** The screen made from the intent, its socket service bound as the system binds it. */
    protected ActivityController<PublicClassActivity> build(Intent intent) {
        ServiceController<SocketService> service = Robolectric.buildService(SocketService.class).create();
        services.add(service);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), SocketService.class), service.get().onBind(new Intent()));
        controller = Robolectric.buildActivity(PublicClassActivity.class, intent);
        screen = controller.get();
        return controller;
    }

    /** Enters the class from the home page and waits until the screen has the snapshot (its clock writes the count). */
    protected PublicClassActivity join() {
        build(classBegins()).setup();
        waitUntil(() -> screen.teacherInfo != null && !text(R.id.tv_online_num).isEmpty());
        return screen;
    }

    /** The screen closes, and the system ends its socket service, which nothing binds any more. */
    protected void closeScreen() {
        controller.pause().stop().destroy();
        for (ServiceController<SocketService> s : services) s.destroy();
        services.clear();
    }

    /** A second of the screen's time. */
    protected static void tick() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    protected <T extends View> T view(int id) {
        return screen.findViewById(id);
    }

    protected String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    protected boolean shown(int id) {
        return view(id).getVisibility() == View.VISIBLE;
    }

    protected int rows() {
        RecyclerView list = view(R.id.rv_chat_list);
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** The address the backend gives for this lesson's stream number n. */
    protected String stream(int n) {
        return backend.url() + "files/live/" + lessonId + "-" + n + ".flv";
    }
}
