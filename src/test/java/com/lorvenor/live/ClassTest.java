package com.lorvenor.live;

import static com.lorvenor.testing.Stubs.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lorvenor.beidou_android.R;
import com.lorvenor.beidou_android.base.RestAPIKt;
import com.lorvenor.beidou_android.base.SP;
import com.lorvenor.beidou_android.bean.request.AuthRequestBody;
import com.lorvenor.beidou_android.bean.request.LoginForPhoneRequestBody;
import com.lorvenor.beidou_android.bean.request.LoginForPwdRequestBody;
import com.lorvenor.beidou_android.bean.response.LoginResponseModel;
import com.lorvenor.beidou_android.page.MainActivity;
import com.lorvenor.beidou_android.utils.CommonUtil;
import com.lorvenor.live.bean.ChatMsgBean;
import com.lorvenor.socket.service.SocketService;
import com.lorvenor.testing.AppTest;
import com.lorvenor.testing.Stubs;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import stubs.server.Backend;
import stubs.server.Classroom;
import stubs.server.ClassroomClient;

/**
 * A class as a student enters it: logged in as xiaoming, the home page's class-begin call, the
 * screen MainActivity opens; lihua is the class's teacher through the classroom stand-in's teacher
 * connection. Each test has a class of its own.
 */
public abstract class ClassTest<A extends Activity> extends AppTest {
    private static final AtomicInteger PHONES = new AtomicInteger(15_000_000 + (int) (System.nanoTime() % 1_000_000));

    protected final Backend backend = Stubs.backend();
    protected final Classroom classroom = Stubs.classroom();
    protected String classId, lessonId;
    protected final List<ClassroomClient> clients = new ArrayList<>();
    protected final List<ServiceController<SocketService>> services = new ArrayList<>();
    protected ClassroomClient teacher;
    protected MainActivity home;
    protected ActivityController<A> controller;
    /** The student's (the app's) user id, and the name of the last other student made. */
    protected String me, otherName;
    private final Class<A> screenClass;
    private final String begin, name;
    private final int firstClass;

    /** begin: the page's call that starts the screen; name: the class's name, with %s for its id. */
    protected ClassTest(Class<A> screenClass, String begin, String name, int classId) {
        this.screenClass = screenClass;
        this.begin = begin;
        this.name = name;
        this.firstClass = classId;
    }

    @Before
    public void logInAndOpenHome() throws Exception {
        // a new app: the page bridge's repeat-tap guard starts afresh (the clock does, its static does not)
        Field guard = CommonUtil.class.getDeclaredField("lastTime");
        guard.setAccessible(true);
        guard.setLong(null, -10_000);
        LoginResponseModel login = RestAPIKt.getAPI()
                .loginForPwd(new LoginForPwdRequestBody("xiaoming", "53f6730064b5cb439ce6b8539a906a32")).execute().body().getData();
        SP.INSTANCE.setToken(login.getAccess_token());
        SP.INSTANCE.setUser(login.getMember());
        SP.INSTANCE.setRtm(login.getRtm());
        me = login.getMember().getId();
        moveTo(firstClass);
        waitUntil(() -> SP.INSTANCE.getConfigInfo() != null);
        home = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Runs after the subclass's own ending of the screen and its service. */
    @After
    public void teacherLeaves() throws IOException {
        for (ClassroomClient c : clients) c.close();
    }

    /** A client of this class on the classroom stand-in, with the role given ("1" teacher). */
    protected ClassroomClient client(String accessToken, String role) throws IOException {
        ClassroomClient c = new ClassroomClient(classroom.host(), classroom.port());
        clients.add(c);
        c.login(classId, accessToken, role);
        return c;
    }

    /** Puts this test in the class given (at the start, its first class), lihua its teacher: the next join enters it. */
    protected void moveTo(int classId) throws IOException {
        this.classId = String.valueOf(classId);
        this.lessonId = "9" + classId;
        teacher = client(ClassroomClient.accessToken(backend.url(), "lihua", "lihua123"), "1");
    }

    /** A second student, a new member logged in with an SMS code, in this class. */
    protected ClassroomClient anotherStudent() throws IOException {
        String phone = "137" + PHONES.incrementAndGet();
        RestAPIKt.getAPI().getAuthCode(new AuthRequestBody(phone)).execute();
        LoginResponseModel login = RestAPIKt.getAPI().loginForPhone(new LoginForPhoneRequestBody(phone, backend.smsCode(phone)))
                .execute().body().getData();
        otherName = login.getMember().getNickname();
        return client(login.getAccess_token(), "0");
    }

    /** The home page's class-begin call for this class; the screen it starts, not yet created. */
    protected Intent classBegins() {
        jsCall(home.getHomeFragment().getWebView(), begin, "{\"lessonId\":\"" + lessonId + "\",\"classId\":\""
                + classId + "\",\"clazzId\":\"" + classId + "\",\"role\":\"0\",\"name\":\"" + String.format(name, classId) + "\",\"cover\":\"\"}");
        Intent[] started = new Intent[1];
        waitUntil(() -> {   // what the home screen started before (its own start-up) is passed over
            Intent i = shadowOf(home).getNextStartedActivity();
            if (i != null && i.getComponent() != null && screenClass.getName().equals(i.getComponent().getClassName())) started[0] = i;
            return started[0] != null;
        });
        return started[0];
    }

    /** The screen made from the intent, its socket service bound as the system binds it. */
    protected ActivityController<A> build(Intent intent) {
        ServiceController<SocketService> service = Robolectric.buildService(SocketService.class).create();
        services.add(service);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), SocketService.class), service.get().onBind(new Intent()));
        controller = Robolectric.buildActivity(screenClass, intent);
        return controller;
    }

    /** The system lists a socket service as running already (one an earlier screen left behind). */
    protected static void socketServiceRuns() {
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(RuntimeEnvironment.getApplication(), SocketService.class);
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).setServices(List.of(running));
    }

    /** The screen closes, and the system ends its socket service, which nothing binds any more. */
    protected void closeScreen() {
        controller.pause().stop().destroy();
        for (ServiceController<SocketService> s : services) s.destroy();
        services.clear();
    }

    /** The next frame of this type that the client gets whose json passes the check; the screen runs meanwhile. */
    protected static JsonObject gets(ClassroomClient client, String cType, Predicate<JsonObject> check) {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            String frame = client.next(cType, 20);
            if (frame == null) continue;
            JsonObject json = JsonParser.parseString(frame).getAsJsonObject().getAsJsonObject("json");
            if (check.test(json)) return json;
        }
        throw new AssertionError("no " + cType);
    }

    /** Enters the class from the home page and waits until the screen has the class's state. */
    protected abstract A join();

    /**
     * With the history's line in first (its answer rebuilds the chat list)
     * and the chat panel closed as closePanel leaves it, two teacher's lines come that the app's
     * socket thread takes in before its main thread runs again: the chat list ends with both and
     * both float, in the list's order (the large class takes each frame on a thread of its own,
     * so two lines that come together may be listed either way round).
     */
    protected void twoLinesComeTogether(List<ChatMsgBean> chat, Runnable closePanel) throws Exception {
        teacher.send("CID_Chat_Msg_Req", "{\"content\":\"同学们好\"}");
        gets(teacher, "CID_Chat_Msg_Ntf", j -> true);
        join();
        waitUntil(() -> chat.size() == 1);
        closePanel.run();
        teacher.send("CID_Chat_Msg_Req", "{\"content\":\"第一句\"}");
        teacher.send("CID_Chat_Msg_Req", "{\"content\":\"第二句\"}");
        for (int i = 0; i < 2; i++) if (teacher.next("CID_Chat_Msg_Ntf", 5000) == null) throw new AssertionError("no line");
        Thread.sleep(300);
        waitUntil(() -> chat.size() == 3);
        List<String> lines = Arrays.asList(chat.get(1).getContent(), chat.get(2).getContent());
        assertEquals(new HashSet<>(Arrays.asList("第一句", "第二句")), new HashSet<>(lines));
        LinearLayout floating = view(R.id.ll_chat_container);
        waitUntil(() -> floating.getChildCount() == 2);
        for (int i = 0; i < 2; i++) assertEquals("李华 " + lines.get(i), ((TextView) floating.getChildAt(i)).getText().toString());
    }

    /** With the chat panel closed, a teacher's line shows the red dot and floats for five seconds. */
    protected void aLineFloatsForFiveSeconds() throws IOException {
        assertFalse(shown(R.id.tv_red_dot));
        teacher.send("CID_Chat_Msg_Req", "{\"content\":\"看黑板\"}");
        LinearLayout floating = view(R.id.ll_chat_container);
        waitUntil(() -> floating.getChildCount() == 1);
        assertTrue(shown(R.id.tv_red_dot));
        assertEquals("李华 看黑板", ((TextView) floating.getChildAt(0)).getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(0, floating.getChildCount());
    }

    /** Like waitUntil, for things that take longer than its 10 s (the service's retries, 3 s apart). */
    protected static void waitLong(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected <T extends View> T view(int id) {
        return controller.get().findViewById(id);
    }

    protected String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    protected boolean shown(int id) {
        return view(id).getVisibility() == View.VISIBLE;
    }

    protected int rows(int recyclerId) {
        RecyclerView list = view(recyclerId);
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }
}
