/*
 * Drives SocketService through its IService binder against the classroom server from Stubs or
 * against a bare ServerSocket opened by a test. logIn logs in through the REST API and stores the
 * token, user and classroom address in SP; tests that point that address at their own ServerSocket
 * show the service connects where SP says. Every EventMsg posted on EventBus lands in events, and
 * tests wait on counts by tag such as connectSuccess, connectLinking, connectError and
 * receiveData. Outgoing commands are framed with DataUtils.dataEncoder, and incoming receiveData
 * messages are parsed as ReceiveCommand, the way the rooms parse them.
 */
package com.lorvenor.socket;

import static com.lorvenor.testing.Stubs.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.lorvenor.beidou_android.base.RestAPIKt;
import com.lorvenor.beidou_android.base.SP;
import com.lorvenor.beidou_android.bean.request.LoginForPwdRequestBody;
import com.lorvenor.beidou_android.bean.response.LoginResponseModel;
import com.lorvenor.beidou_android.bean.response.RtmGateWayDataIpModel;
import com.lorvenor.beidou_android.bean.response.RtmInfoModel;
import com.lorvenor.socket.command.CommandFactory;
import com.lorvenor.socket.command.base.BaseCommand;
import com.lorvenor.socket.command.base.ReceiveCommand;
import com.lorvenor.socket.command.bean.ChatMsg;
import com.lorvenor.socket.command.bean.ChatSendMsg;
import com.lorvenor.socket.command.rsp.LoginRsp;
import com.lorvenor.socket.common.EventMsg;
import com.lorvenor.socket.service.IService;
import com.lorvenor.socket.service.SocketService;
import com.lorvenor.socket.utils.DataUtils;
import com.lorvenor.socket.utils.JSONUtils;
import com.lorvenor.testing.AppTest;
import com.lorvenor.testing.Stubs;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.server.Classroom;
import stubs.server.ClassroomClient;

/** The socket layer through SocketService, against the classroom stand-in and servers of the test's own. */
public class SocketServiceTest extends AppTest {
    /**
     * Events arrive on whichever thread posts them while the test thread reads them; a
     * copy-on-write list lets it iterate without locking.
     */
    private final List<EventMsg> events = new CopyOnWriteArrayList<>();
    private Classroom classroom;
    private ServiceController<SocketService> controller;
    private IService service;

    @Subscribe
    public void on(EventMsg msg) {
        events.add(msg);
    }

    @Before
    public void logIn() throws Exception {
        classroom = Stubs.classroom();
        LoginResponseModel login = RestAPIKt.getAPI()
                .loginForPwd(new LoginForPwdRequestBody("xiaoming", "53f6730064b5cb439ce6b8539a906a32")).execute().body().getData();
        SP.INSTANCE.setToken(login.getAccess_token());
        SP.INSTANCE.setUser(login.getMember());
        SP.INSTANCE.setRtm(login.getRtm());
        // Registered for each test and unregistered in tearDown, so events from one test do not
        // land in the next one's list.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        // controller is only set once connect has run.
        if (controller != null) controller.destroy();
    }

    private void connect() {
        // create runs onCreate; onBind hands back the IService that startRun and sendData are
        // called on.
        controller = Robolectric.buildService(SocketService.class).create();
        service = (IService) controller.get().onBind(new Intent());
        service.startRun();
        // Exactly one success, so the first link held.
        waitUntil(() -> count("connectSuccess") == 1);
    }

    private long count(String tag) {
        return events.stream().filter(e -> tag.equals(e.getTag())).count();
    }

    private void send(BaseCommand command) {
        // The command's JSON is framed for the wire before the service sends it.
        service.sendData(DataUtils.dataEncoder(command.toJson()));
    }

    /** The last frame of this cType that the service posted, parsed as the rooms parse it. */
    private ReceiveCommand received(String cType) {
        // The loop keeps the last match, so a repeated cType such as the heartbeat reply gives the
        // newest frame.
        ReceiveCommand found = null;
        for (EventMsg e : events) {
            if (!"receiveData".equals(e.getTag())) continue;
            ReceiveCommand r = JSONUtils.fromJsonString(e.message, ReceiveCommand.class);
            if (r != null && cType.equals(r.getCType())) found = r;
        }
        return found;
    }

    private ReceiveCommand await(String cType) {
        waitUntil(() -> received(cType) != null);
        return received(cType);
    }

    private void joinClass(String classId) {
        connect();
        // The class id goes onto the shared base command before loginCommand builds the login from
        // it.
        CommandFactory.getInstance().initBaseCommand(classId);
        send(CommandFactory.getInstance().loginCommand("CID_Login_Req", "1", "", "小明", "", "api.classroom.example"));
        await("CID_Login_Rsp");
    }

    private static ChatSendMsg chat(String content) {
        ChatSendMsg m = new ChatSendMsg();
        m.setContent(content);
        return m;
    }

    @Test
    public void joinsTheClassAndKeepsTheHeartbeat() {
        joinClass("4101");
        ReceiveCommand login = received("CID_Login_Rsp");
        assertEquals(SP.INSTANCE.getUser().getId(), login.getUserId());
        LoginRsp rsp = JSONUtils.fromJsonString(login.getJson().toString(), LoginRsp.class);
        // The channel name is the class id prefixed with class_.
        assertEquals("class_4101", rsp.getClassConfig().getAgoraConfig().getChannelName());
        assertTrue(rsp.getUser().getUcid() > 0);
        // Only this student has joined, so the count is 1.
        assertEquals(1, await("CID_User_Count_Ntf").getJson().get("userCount").getAsInt());
        assertNotNull(await("CID_HB_Rsp"));
    }

    @Test
    public void aChatLineIsFramedOutAndReachesASecondClient() throws Exception {
        try (ClassroomClient teacher = ClassroomClient.teacher(classroom.host(), classroom.port(), "4102",
                ClassroomClient.accessToken(Stubs.backend().url(), "lihua", "lihua123"))) {
            joinClass("4102");
            BaseCommand command = new BaseCommand();   // not the shared one, which the heartbeat rewrites
            command.setCType("CID_Chat_Msg_Req");
            command.setClassId("4102");
            command.setUserId(SP.INSTANCE.getUser().getId());
            // The text ends with a character outside the Basic Multilingual Plane, a surrogate
            // pair, so the encoding is checked both ways.
            command.setJson(chat("老师好, 𝄞"));
            send(command);

            // The teacher's client waits up to 5000 ms for the notice.
            ReceiveCommand there = JSONUtils.fromJsonString(teacher.next("CID_Chat_Msg_Ntf", 5000), ReceiveCommand.class);
            assertEquals(SP.INSTANCE.getUser().getId(), there.getUserId());
            assertEquals("老师好, 𝄞", there.getJson().get("content").getAsString());
            // The sender also receives its own line back, now with a send time.
            ChatMsg back = JSONUtils.fromJsonString(await("CID_Chat_Msg_Ntf").getJson().toString(), ChatMsg.class);
            assertEquals("老师好, 𝄞", back.getContent());
            assertTrue(Long.parseLong(back.getSendTime()) > 0);
        }
    }

    @Test
    public void aLaterFrameNamingTheLoginReplyLeavesTheLinkAlone() throws Exception {
        try (ClassroomClient teacher = ClassroomClient.teacher(classroom.host(), classroom.port(), "4103",
                ClassroomClient.accessToken(Stubs.backend().url(), "lihua", "lihua123"))) {
            joinClass("4103");
            await("CID_HB_Rsp");
            // A chat whose content is the text CID_Login_Rsp must not be taken for the login
            // reply.
            teacher.send("CID_Chat_Msg_Req", "{\"content\":\"CID_Login_Rsp\"}");
            await("CID_Chat_Msg_Ntf");

            send(CommandFactory.getInstance().snapShotCommand());
            assertNotNull(await("CID_C_Snapshot_Rsp"));
            // Still one success and no reconnect, so the link was left as it was.
            assertEquals(1, count("connectSuccess"));
            assertEquals(0, count("connectLinking"));
        }
    }

    @Test
    public void aDroppedServerIsRetriedFiveTimesThenReported() throws Exception {
        // Port 0 lets the system choose a free port.
        ServerSocket server = new ServerSocket(0);
        SP.INSTANCE.setRtm(new RtmGateWayDataIpModel("127.0.0.1", server.getLocalPort()));
        connect();
        Socket first = server.accept();
        server.close();   // before the link drops: the first retry, at once, finds no server
        first.close();
        // The first retry is at once, the next ones 3 s apart; from the third one on each is reported.
        waitUntil(() -> count("connectLinking") >= 1);
        waitUntil(() -> count("connectLinking") == 3);
        waitUntil(() -> count("connectError") == 1);
        // The lost link stays the only success.
        assertEquals(1, count("connectSuccess"));
    }

    @Test
    public void aFrameWithABadLengthDropsTheLinkAndReconnects() throws Exception {
        try (ServerSocket server = new ServerSocket(0)) {
            SP.INSTANCE.setRtm(new RtmGateWayDataIpModel("127.0.0.1", server.getLocalPort()));
            connect();
            Socket first = server.accept();
            // A whole heartbeat reply as the service would see it.
            byte[] frame = DataUtils.dataEncoder("{\"cType\":\"CID_HB_Rsp\",\"retCode\":0,\"json\":{}}");
            OutputStream out = first.getOutputStream();
            out.write(frame, 0, 9);   // one frame over two writes, then a negative length
            out.flush();
            // The pause makes the two writes arrive apart, so the reader must join a frame read in
            // parts.
            Thread.sleep(50);
            out.write(frame, 9, frame.length - 9);
            out.write(new byte[]{0, 0, 0, (byte) 0x80});
            out.flush();
            // The dropped link reconnects to the same server.
            try (Socket second = server.accept()) {
                waitUntil(() -> count("connectSuccess") == 2);
                assertNotNull(received("CID_HB_Rsp"));
                // Only the whole frame was delivered; the bad length produced no event.
                assertEquals(1, count("receiveData"));
            }
            first.close();
        }
    }

    @Test
    public void aLinkDroppedWhileItsReaderWaitsIsReconnectedOnce() throws Exception {
        connect();
        // The link closes while its reader is blocked waiting for data.
        service.disConnect();
        waitUntil(() -> count("connectSuccess") == 2);
        Thread.sleep(4000);   // past the 3 s a second retry chain waits
        assertEquals(2, count("connectSuccess"));
        // No retry chain ran, as it would have posted these events.
        assertEquals(0, count("connectLinking") + count("connectError"));
    }

    @Test
    public void theBackendHandsOutTheClassroomAddressToMembersOnly() throws Exception {
        // The call carries the token from logIn.
        RtmInfoModel rtm = RestAPIKt.getAPI().getRtm("4105").execute().body();
        assertEquals(0, rtm.getCode());
        assertEquals(classroom.port(), rtm.getData().getPort());
        assertEquals(classroom.host(), rtm.getData().getHost());
        // Fetching the address also stores it in SP, equal to what was returned.
        assertEquals(rtm.getData(), SP.INSTANCE.getRtm());

        SP.INSTANCE.setToken("");
        // With an empty token the body reports 401.
        assertEquals(401, RestAPIKt.getAPI().getRtm("4105").execute().body().getCode());
    }
}
