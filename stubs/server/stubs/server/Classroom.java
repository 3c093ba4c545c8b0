/*
 * Stand-in for the classroom server (the live classes' TCP server), which can't be had: a small TCP
 * server of our own on loopback. Frames both ways are a 4-byte little-endian length and that many
 * bytes of UTF-8 JSON. It checks access tokens with the backend stand-in's sessions, keeps classes
 * in memory (users and their mic state, podiums, whiteboard pages, chat, draw grant, countdown,
 * race and answers) and does the work from what clients send. A client that logs in with role "1"
 * is the class's teacher and drives it with the teacher's commands (see TEACHER below). It also
 * answers the backend's GET class/{classId}/rtm with its own address.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class Classroom {
    /** The teacher's commands: X_Req is applied to the class and sent to it as X_Ntf. */
    static final Set<String> TEACHER = Set.of("CID_C_Start", "CID_C_End", "CID_Podium_Ops", "CID_Seat_Lay",
            "CID_Podium_Lay", "CID_Actions_GrantDraw", "CID_Race_Question", "CID_Race_Clear", "CID_AnswerOps",
            "CID_Chat_Operate", "CID_Set_CDTime", "CID_PPTOps", "CID_PPTOps_TurnPage", "CID_PageOps",
            "CID_SnapOps_TurnPage", "CID_LaserPen", "CID_WhiteboardOps", "CID_Remote_Logout");
    /** Frames above this size are refused (the connection is dropped). */
    static final int MAX_FRAME = 16 << 20;

    private static Classroom running;

    private final Backend backend;
    private final ServerSocket server;
    private final Map<String, Klass> classes = new ConcurrentHashMap<>();

    /** The classroom server of this JVM, started on first use (port 0: any free one), beside the backend. */
    public static synchronized Classroom start(Backend backend, int port) throws IOException {
        if (running == null) running = new Classroom(backend, port);
        return running;
    }

    private Classroom(Backend backend, int port) throws IOException {
        this.backend = backend;
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        backend.rtmHost = host();
        backend.rtmPort = port();
        backend.routePrefix("GET", "class/", r -> {
            if (!r.path.matches("/class/[^/]+/rtm")) return new Backend.Reply(404, "text/plain", new byte[0]);
            if (r.member == null) return Backend.fail(401, "登录已失效");
            return Backend.ok(backend.rtm());
        });
        Thread t = new Thread(this::accept, "classroom");
        t.setDaemon(true);
        t.start();
    }

    public String host() {
        return "127.0.0.1";
    }

    public int port() {
        return server.getLocalPort();
    }

    /** Sets one of a class's settings (func.doubleWB, chatOnH5, showRTM; all false at first) for the users who join after. */
    public void setFunc(String classId, String name, boolean on) {
        Klass k = classes.computeIfAbsent(classId, Klass::new);
        synchronized (k) {
            k.func.addProperty(name, on);
        }
    }

    // ---- framing -----------------------------------------------------------------------------

    /** Writes one frame: the UTF-8 length, low byte first, then the text. */
    public static void write(OutputStream out, String text) throws IOException {
        byte[] b = text.getBytes(StandardCharsets.UTF_8);
        int n = b.length;
        byte[] f = new byte[n + 4];
        f[0] = (byte) n;
        f[1] = (byte) (n >>> 8);
        f[2] = (byte) (n >>> 16);
        f[3] = (byte) (n >>> 24);
        System.arraycopy(b, 0, f, 4, n);
        out.write(f);
        out.flush();
    }

    /** Reads one frame's text; null at the end of the stream; IOException on a bad length. */
    public static String read(InputStream in) throws IOException {
        DataInputStream d = new DataInputStream(in);
        byte[] h = new byte[4];
        int first = d.read();
        if (first < 0) return null;
        h[0] = (byte) first;
        d.readFully(h, 1, 3);
        int n = (h[0] & 0xff) | (h[1] & 0xff) << 8 | (h[2] & 0xff) << 16 | (h[3] & 0xff) << 24;
        if (n < 0 || n > MAX_FRAME) throw new IOException("bad frame length " + n);
        byte[] b = new byte[n];
        d.readFully(b);
        return new String(b, StandardCharsets.UTF_8);
    }

    // ---- connections -------------------------------------------------------------------------

    private void accept() {
        while (!server.isClosed()) {
            try {
                Socket s = server.accept();
                Thread t = new Thread(() -> serve(new Conn(s)), "classroom-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    /** One client connection and the user logged in on it. */
    static class Conn {
        final Socket socket;
        final OutputStream out;
        boolean loggedIn, kicked;
        Seat seat;
        Klass klass;

        Conn(Socket s) {
            socket = s;
            OutputStream o = null;
            try {
                o = s.getOutputStream();
            } catch (IOException ignored) {
            }
            out = o;
        }

        synchronized void send(String cType, String classId, String userId, String seqNo, JsonObject json) {
            JsonObject f = new JsonObject();
            f.addProperty("cType", cType);
            f.addProperty("classId", classId);
            f.addProperty("userId", userId);
            f.addProperty("seqNo", seqNo != null ? seqNo : String.valueOf(System.currentTimeMillis()));
            f.addProperty("retCode", 0);
            f.add("json", json == null ? new JsonObject() : json);
            try {
                write(out, f.toString());
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private void serve(Conn c) {
        try (Socket s = c.socket) {
            InputStream in = s.getInputStream();
            String text;
            while ((text = read(in)) != null) {
                JsonObject env;
                try {
                    env = JsonParser.parseString(text).getAsJsonObject();
                } catch (RuntimeException e) {
                    System.out.println("[classroom] not a JSON object: " + text);
                    continue;
                }
                handle(c, env);
            }
        } catch (IOException ignored) {
        } finally {
            if (c.klass != null) c.klass.leave(c);
        }
    }

    private void handle(Conn c, JsonObject env) {
        String cType = str(env, "cType");
        JsonObject j = payload(env);
        String seqNo = str(env, "seqNo");
        if (cType.equals("CID_Login_Req")) {
            login(c, env, j, seqNo);
            return;
        }
        Klass k = c.klass;
        if (k == null || c.kicked || c.seat == null) return;
        synchronized (k) {
            if (c.seat == null) return;
            Seat me = c.seat;
            if (cType.endsWith("_Req") && me.teacher() && TEACHER.contains(cType.substring(0, cType.length() - 4))) {
                k.teacherCommand(c, cType.substring(0, cType.length() - 4), j, seqNo);
                return;
            }
            switch (cType) {
                case "CID_HB_Req": k.reply(c, "CID_HB_Rsp", seqNo, k.heartbeat()); break;
                case "CID_C_Snapshot_Req": k.reply(c, "CID_C_Snapshot_Rsp", seqNo, k.snapshot()); break;
                case "CID_Chat_Pull_Req": k.reply(c, "CID_Chat_Pull_Rsp", seqNo, obj("list", k.chat.deepCopy())); break;
                case "CID_Chat_Msg_Req": k.chat(me, j); break;
                case "CID_Mic_List_Operate_Req": k.micOperate(me, j); break;
                case "CID_Draw_Operate_Req": k.draw(c, j, seqNo); break;
                case "CID_Board_Info_Req": k.reply(c, "CID_Board_Info_Rsp", seqNo, k.boardInfo(j, me.userId)); break;
                case "CID_Race_Answer_Req": k.raceAnswer(c, seqNo); break;
                case "CID_AnswerOps_Req": k.answer(me, j); break;
                case "CID_Like_Incr_Req": k.likes(me, j); break;
                case "CID_Logout_Req": k.leave(c); break;
                default: System.out.println("[classroom] ignored " + cType + " from " + me.userId);
            }
        }
    }

    private void login(Conn c, JsonObject env, JsonObject j, String seqNo) {
        if (c.loggedIn) return;   // one login reply per connection
        Backend.Member m = backend.memberByToken(str(j, "accessToken"));
        if (m == null) {
            System.out.println("[classroom] login refused: unknown access token");
            c.close();
            return;
        }
        Klass k = classes.computeIfAbsent(str(env, "classId"), Klass::new);
        synchronized (k) {
            Seat old = k.users.get(m.id);
            if (old != null && old.conn != null && old.conn != c) {
                old.conn.seat = null;   // the same user on a new connection: the old one is dropped
                old.conn.close();
            }
            Seat s = new Seat();
            s.userId = m.id;
            s.role = "1".equals(str(j, "role")) ? "1" : "0";
            s.nickname = str(j, "nickname").isEmpty() ? m.nickname : str(j, "nickname");
            s.avatar = str(j, "avatar").isEmpty() ? m.headimgurl : str(j, "avatar");
            s.ucid = k.ucids.computeIfAbsent(m.id, id -> k.ucids.size() + 1);
            s.loginAt = System.currentTimeMillis();
            s.chatOn = s.teacher() ? 1 : k.chatOn;
            s.conn = c;
            s.mic = k.mics.computeIfAbsent(m.id, id -> Seat.mic());   // a rejoin keeps likes, lay and answers
            boolean onMic = s.teacher() || num(j, "autoJoinMic", 1) == 1;
            s.mic.addProperty("userId", s.userId);
            s.mic.addProperty("operateType", onMic ? "micOn" : "micOff");
            s.mic.addProperty("micOn", onMic ? 1 : 0);
            s.mic.addProperty("online", 1);
            if (s.teacher()) k.teacher = s;
            k.users.put(s.userId, s);
            c.seat = s;
            c.klass = k;
            c.loggedIn = true;
            c.send("CID_Login_Rsp", k.id, s.userId, seqNo, k.loginRsp(s));
            k.broadcast(null, "CID_User_Count_Ntf", s.userId, obj("userCount", k.users.size()));
            k.broadcast(null, "CID_Mic_List_Update_Ntf", s.userId, obj("list", k.micList()));
        }
    }

    // ---- a class -------------------------------------------------------------------------------

    /** A user in a class: who, with which role, and its mic state (a MicBean). */
    static class Seat {
        String userId, nickname, avatar, role;
        int ucid, chatOn = 1;
        long loginAt;
        Conn conn;
        JsonObject mic = mic();

        boolean teacher() {
            return "1".equals(role);
        }

        JsonObject info() {
            JsonObject u = new JsonObject();
            u.addProperty("ucid", ucid);
            u.addProperty("loginAt", loginAt);
            u.addProperty("userId", userId);
            u.addProperty("nickname", nickname);
            u.addProperty("role", role);
            u.addProperty("avatar", avatar);
            u.add("mic", mic.deepCopy());
            u.addProperty("chatOn", chatOn);
            return u;
        }

        static JsonObject mic() {
            JsonObject m = new JsonObject();
            m.addProperty("muteStatus", 3);
            m.addProperty("cameraStatus", 3);
            m.addProperty("like", 0);
            m.addProperty("handUp", 0);
            m.addProperty("answeredList", "");
            m.add("lay", lay(0));
            return m;
        }
    }

    /** One whiteboard page: its live elements by id, the last draw stamp and each user's highest id. */
    static class Page {
        final Map<Integer, JsonObject> elements = new LinkedHashMap<>();
        String page = "", podiumType = "", podiumKey = "";
        long lastDrawAt;
        final Map<String, Integer> lastDrawIds = new LinkedHashMap<>();

        long stamp() {
            lastDrawAt = Math.max(System.currentTimeMillis(), lastDrawAt + 1);
            return lastDrawAt;
        }
    }

    class Klass {
        final String id;
        final Map<String, Seat> users = new LinkedHashMap<>();
        final Map<String, Integer> ucids = new ConcurrentHashMap<>();
        final Map<String, JsonObject> mics = new LinkedHashMap<>();
        final Map<String, JsonObject> podiums = new LinkedHashMap<>();
        final Map<String, Page> pages = new LinkedHashMap<>();
        final Map<String, JsonObject> answers = new LinkedHashMap<>();
        final JsonArray chat = new JsonArray();
        JsonObject podium = obj("podiumType", "desk");
        JsonObject answerSnap = new JsonObject();
        final JsonObject func = new JsonObject();
        Seat teacher;
        String grant = "", raceWinner;
        boolean raceOpen;
        int chatOn = 1, msgNo;
        long startAt, countdownEnd;

        Klass(String id) {
            this.id = id;
            podium.addProperty("podiumKey", "desk");
            podiums.put("desk", podium);
            for (String f : new String[]{"doubleWB", "chatOnH5", "showRTM"}) func.addProperty(f, false);
        }

        void reply(Conn c, String cType, String seqNo, JsonObject json) {
            c.send(cType, id, c.seat.userId, seqNo, json);
        }

        /** Sends to everyone in the class but skip (null: everyone), with the author as userId. */
        void broadcast(Conn skip, String cType, String author, JsonObject json) {
            for (Seat s : new ArrayList<>(users.values())) {
                if (s.conn != null && s.conn != skip) s.conn.send(cType, id, author, null, json.deepCopy());
            }
        }

        JsonArray micList() {
            JsonArray a = new JsonArray();
            for (Seat s : users.values()) a.add(s.info());
            return a;
        }

        JsonObject teacherInfo() {
            if (teacher != null) return teacher.info();
            JsonObject t = obj("userId", "0");   // no teacher has logged in yet
            t.addProperty("role", "1");
            t.addProperty("nickname", "");
            return t;
        }

        JsonObject loginRsp(Seat s) {
            JsonObject agora = new JsonObject();
            agora.addProperty("upstreamUid", teacher != null ? Integer.parseInt(teacher.userId) : 0);   // the teacher's RTC uid
            agora.addProperty("channelName", "class_" + id);
            // This is a SHA-1 hex of the channel name and the user id, not a token built with an
            // Agora project's App Certificate, so Agora's servers would not accept it. It is only
            // stable for each pair of class and user.
            agora.addProperty("channelKey", sha1("class_" + id + ":" + s.userId));
            JsonObject camera = new JsonObject();
            camera.addProperty("width", 640);
            camera.addProperty("height", 360);
            camera.addProperty("bitRate", 240);
            camera.addProperty("frameRate", 15);
            JsonObject studentCamera = new JsonObject();
            studentCamera.addProperty("width", 320);
            studentCamera.addProperty("height", 180);
            JsonObject config = new JsonObject();
            config.add("func", func.deepCopy());
            config.add("agoraConfig", agora);
            config.add("cameraConfig", camera);
            config.add("studentCameraConfig", studentCamera);
            JsonObject r = new JsonObject();
            // This is a fixed name rather than an App ID from an Agora project, so a client cannot
            // join Agora channels with it.
            r.addProperty("agoraAPPId", "stub-agora-app");
            r.addProperty("classStatus", startAt > 0 ? 1 : 0);
            r.addProperty("serverTime", String.valueOf(System.currentTimeMillis()));
            r.add("classConfig", config);
            r.add("teacherInfo", teacherInfo());
            r.add("user", s.info());
            return r;
        }

        JsonObject heartbeat() {
            JsonObject statis = new JsonObject();
            JsonArray onMic = new JsonArray();
            int students = 0;
            for (Seat s : users.values()) {
                if (!s.teacher()) students++;
                if (!s.teacher() && num(s.mic, "micOn", 0) == 1) onMic.add(s.userId);
            }
            statis.addProperty("total", users.size());
            statis.addProperty("online", students);
            statis.addProperty("onmic", onMic.size());
            JsonObject outline = obj("statis", statis);
            outline.add("micList", onMic);
            JsonObject r = obj("outline", outline);
            r.addProperty("ts", String.valueOf(System.currentTimeMillis()));
            return r;
        }

        JsonObject snapshot() {
            JsonObject r = new JsonObject();
            r.addProperty("duration", startAt > 0 ? (System.currentTimeMillis() - startAt + 999) / 1000 : 0);   // a started class: 1 s or more
            r.add("CDTime", obj("leftSeconds", Math.max(0, (countdownEnd - System.currentTimeMillis() + 999) / 1000)));
            r.add("micList", micList());
            r.addProperty("grant", grant);
            r.add("podium", withPage(podium));
            JsonArray all = new JsonArray();
            for (JsonObject p : podiums.values()) all.add(withPage(p));
            r.add("podiums", all);
            r.add("answerSnap", answerSnap.deepCopy());
            return r;
        }

        /** A podium with its page's last draw stamp. */
        JsonObject withPage(JsonObject podium) {
            JsonObject p = podium.deepCopy();
            Page page = pages.get(str(p, "pagekey"));
            if (page != null) p.addProperty("lastDrawAt", String.valueOf(page.lastDrawAt));
            return p;
        }

        void chat(Seat me, JsonObject j) {
            if (chatOn == 0 && !me.teacher()) return;
            JsonObject user = new JsonObject();
            user.addProperty("userId", me.userId);
            user.addProperty("nickname", me.nickname);
            user.addProperty("role", me.role);
            user.addProperty("avatar", me.avatar);
            JsonObject m = new JsonObject();
            m.addProperty("msgId", id + "-" + (++msgNo));
            m.addProperty("type", "text");
            m.addProperty("content", str(j, "content"));
            m.addProperty("sendTime", String.valueOf(System.currentTimeMillis() * 1000L));
            m.add("userInfo", user);
            m.addProperty("sendTo", "0");
            chat.add(m);
            broadcast(null, "CID_Chat_Msg_Ntf", me.userId, m);
        }

        /**
         * A mic operation. A student switches the own mic and camera (status 3 on, 2 off), unless
         * the teacher has locked it (status below 2, or camera 4). The teacher's mute and
         * cameraOff lock a student's mic (1) or camera (4); unmute lets the student switch it
         * again (2), and cameraOn asks the student to open the camera (2, operateType cameraOn).
         */
        void micOperate(Seat me, JsonObject j) {
            String op = str(j, "operateType");
            Seat target = me.teacher() ? users.get(str(j, "targetUser")) : me;
            if (target == null) return;
            JsonObject mic = target.mic;
            boolean byTeacher = me.teacher() && target != me;
            boolean micLocked = num(mic, "muteStatus", 3) < 2, cameraLocked = num(mic, "cameraStatus", 3) < 2 || num(mic, "cameraStatus", 3) == 4;
            switch (op) {
                case "mute": if (!byTeacher && micLocked) return; mic.addProperty("muteStatus", byTeacher ? 1 : 2); break;
                case "unmute": if (byTeacher ? num(mic, "muteStatus", 3) == 3 : micLocked) return; mic.addProperty("muteStatus", byTeacher ? 2 : 3); break;
                case "cameraOff": if (!byTeacher && cameraLocked) return; mic.addProperty("cameraStatus", byTeacher ? 4 : 2); break;
                case "cameraOn": if (byTeacher ? num(mic, "cameraStatus", 3) == 3 : cameraLocked) return; mic.addProperty("cameraStatus", byTeacher ? 2 : 3); break;
                case "handUp": mic.addProperty("handUp", 1); break;
                case "handOff": mic.addProperty("handUp", 0); break;
                case "micOn": if (!me.teacher()) return; mic.addProperty("micOn", 1); break;
                case "micOff": if (!me.teacher()) return; mic.addProperty("micOn", 0); break;
                default: return;
            }
            mic.addProperty("operateType", op);
            JsonArray list = new JsonArray();
            list.add(target.info());
            broadcast(null, "CID_Mic_List_Update_Ntf", me.userId, obj("list", list));
        }

        Page page(String pagekey) {
            return pages.computeIfAbsent(pagekey, k -> new Page());
        }

        void draw(Conn c, JsonObject j, String seqNo) {
            String me = c.seat.userId, op = str(j, "operateType"), pagekey = str(j, "pagekey");
            int elementId = num(j, "elementId", 0), flag = num(j, "operateFlag", 0);
            Page p = page(pagekey);
            p.podiumType = str(j, "podiumType");
            p.podiumKey = str(j, "podiumKey");
            JsonObject el = j.has("element") && j.get("element").isJsonObject() ? j.getAsJsonObject("element").deepCopy() : new JsonObject();
            el.addProperty("userId", me);
            el.addProperty("operateFlag", flag);
            el.addProperty("isComplete", flag == 0 || flag == 3);
            JsonObject kept = p.elements.get(elementId);
            switch (op) {
                case "add":
                    if (kept != null && "pen".equals(str(el, "type")) && (flag == 2 || flag == 3)) {
                        String more = str(el, "points");
                        if (!more.isEmpty()) {
                            String had = str(kept, "points");
                            kept.addProperty("points", had.isEmpty() ? more : had + "|" + more);
                        }
                    } else {
                        p.elements.put(elementId, el.deepCopy());
                    }
                    p.lastDrawIds.merge(me, elementId, Math::max);
                    break;
                case "mod":
                    if (kept == null) break;
                    for (Map.Entry<String, JsonElement> e : el.entrySet()) {
                        if (!e.getKey().equals("points") && !e.getKey().equals("offset")) kept.add(e.getKey(), e.getValue());
                    }
                    if ("pen".equals(str(kept, "type")) && (flag == 1 || flag == 2)) {
                        kept.addProperty("offset", addOffset(str(kept, "offset"), str(el, "offset")));
                    } else if (!str(el, "points").isEmpty()) {
                        kept.addProperty("points", str(el, "points"));
                        kept.remove("offset");
                    }
                    break;
                case "del": p.elements.remove(elementId); break;
                case "mdel":
                    if (j.has("elementIds") && j.get("elementIds").isJsonArray()) {
                        for (JsonElement e : j.getAsJsonArray("elementIds")) p.elements.remove(e.getAsInt());
                    }
                    break;
                case "clear": p.elements.clear(); break;
                default: return;
            }
            String stamp = String.valueOf(p.stamp());
            JsonObject rsp = new JsonObject();
            rsp.addProperty("podiumType", p.podiumType);
            rsp.addProperty("pagekey", pagekey);
            rsp.addProperty("elementId", elementId);
            rsp.addProperty("lastDrawAt", stamp);
            reply(c, "CID_Draw_Operate_Rsp", seqNo, rsp);
            JsonObject ntf = rsp.deepCopy();
            ntf.addProperty("operateType", op);
            ntf.addProperty("podiumKey", p.podiumKey);
            ntf.addProperty("page", p.page);
            ntf.addProperty("operateFlag", flag);
            ntf.addProperty("elemCount", p.elements.size());
            if (j.has("elementIds")) ntf.add("elementIds", j.get("elementIds").deepCopy());
            ntf.add("element", el);
            broadcast(c, "CID_Draw_Operate_Ntf", me, ntf);
        }

        /** A page's trail, and the largest id that the asking user has drawn on it (0 when none). */
        JsonObject boardInfo(JsonObject j, String userId) {
            Page p = page(str(j, "pagekey"));
            if (!str(j, "page").isEmpty()) p.page = str(j, "page");
            JsonArray trail = new JsonArray();
            for (Map.Entry<Integer, JsonObject> e : p.elements.entrySet()) {
                JsonObject el = e.getValue().deepCopy();
                el.addProperty("operateFlag", 0);
                el.addProperty("isComplete", true);
                JsonObject t = new JsonObject();
                t.addProperty("operateType", "add");
                t.addProperty("elementId", e.getKey());
                t.addProperty("pagekey", str(j, "pagekey"));
                t.addProperty("page", p.page);
                t.addProperty("podiumType", str(j, "podiumType"));
                t.addProperty("lastDrawAt", String.valueOf(p.lastDrawAt));
                t.add("element", el);
                trail.add(t);
            }
            JsonObject r = new JsonObject();
            r.addProperty("podiumType", str(j, "podiumType"));
            r.addProperty("podiumKey", str(j, "podiumKey"));
            r.addProperty("page", p.page);
            r.addProperty("pagekey", str(j, "pagekey"));
            r.addProperty("lastDrawAt", String.valueOf(p.lastDrawAt));
            r.addProperty("lastDrawId", p.lastDrawIds.getOrDefault(userId, 0));
            r.add("trail", trail);
            return r;
        }

        void raceAnswer(Conn c, String seqNo) {
            if (!raceOpen) return;
            if (raceWinner == null) {
                raceWinner = c.seat.userId;
                broadcast(c, "CID_Race_Answer_Ntf", raceWinner, obj("gotBell", raceWinner));
            }
            reply(c, "CID_Race_Answer_Rsp", seqNo, obj("gotBell", raceWinner));
        }

        /** A student's answers: kept, and the class (its teacher) sees the student's answered list. */
        void answer(Seat me, JsonObject j) {
            answers.put(me.userId, j);
            me.mic.addProperty("answeredList", str(j, "numberList"));
            JsonArray list = new JsonArray();
            list.add(me.info());
            broadcast(null, "CID_Mic_List_Update_Ntf", me.userId, obj("list", list));
        }

        /** Likes: {userId} or {list:[{userId}]}, each one more like; the class is told the totals. */
        void likes(Seat me, JsonObject j) {
            List<String> ids = new ArrayList<>();
            if (j.has("list") && j.get("list").isJsonArray()) {
                for (JsonElement e : j.getAsJsonArray("list")) if (e.isJsonObject()) ids.add(str(e.getAsJsonObject(), "userId"));
            } else {
                ids.add(str(j, "userId"));
            }
            JsonArray list = new JsonArray();
            for (String uid : ids) {
                Seat s = users.get(uid);
                if (s == null) continue;
                s.mic.addProperty("like", num(s.mic, "like", 0) + 1);
                JsonObject l = obj("userId", uid);
                l.addProperty("like", num(s.mic, "like", 0));
                list.add(l);
            }
            if (list.size() > 0) broadcast(null, "CID_Like_Incr_Ntf", me.userId, obj("list", list));
        }

        /** The user on this connection leaves the class; the rest are told. */
        synchronized void leave(Conn c) {
            Seat s = c.seat;
            if (s == null) return;
            c.seat = null;
            if (users.get(s.userId) != s) return;
            users.remove(s.userId);
            s.conn = null;
            s.mic.addProperty("micOn", 0);
            s.mic.addProperty("online", 0);
            s.mic.addProperty("operateType", "micOff");
            broadcast(null, "CID_User_Count_Ntf", s.userId, obj("userCount", users.size()));
            JsonArray list = new JsonArray();
            list.add(s.info());
            broadcast(null, "CID_Mic_List_Update_Ntf", s.userId, obj("list", list));
        }

        /** A teacher's command X_Req: the class state changes and the class gets X_Ntf. */
        void teacherCommand(Conn c, String base, JsonObject j, String seqNo) {
            String me = c.seat.userId;
            switch (base) {
                case "CID_C_Start": startAt = System.currentTimeMillis(); break;
                case "CID_C_End": startAt = 0; countdownEnd = 0; break;
                case "CID_Podium_Ops": {
                    JsonObject p = j.has("podium") && j.get("podium").isJsonObject() ? j.getAsJsonObject("podium") : obj("podiumType", "desk");
                    String key = key(p);
                    if ("on".equals(str(j, "operateType"))) {
                        podium = p.deepCopy();
                        podiums.put(key, podium);
                        j.add("podium", withPage(podium));
                    } else if ("off".equals(str(j, "operateType"))) {
                        podiums.remove(key);
                        if (key.equals(key(podium))) {
                            podium = podiums.getOrDefault("desk", obj("podiumType", "desk"));
                        }
                    }
                    break;
                }
                case "CID_Seat_Lay": {
                    Seat s = users.get(str(j, "targetUid"));
                    if (s != null) {
                        boolean on = !"off".equals(str(j, "operateType"));
                        JsonObject lay = j.has("lay") && j.get("lay").isJsonObject() ? j.getAsJsonObject("lay").deepCopy() : lay(0);
                        lay.addProperty("f", on ? 1 : 0);
                        s.mic.add("lay", lay);
                    }
                    break;
                }
                case "CID_Podium_Lay":
                    for (JsonObject p : podiums.values()) {
                        if (str(p, "podiumType").equals(str(j, "podiumType")) && j.has("lay")) p.add("lay", j.get("lay").deepCopy());
                    }
                    break;
                case "CID_Actions_GrantDraw":
                    grant = "on".equals(str(j, "operateType")) ? str(j, "grantUserId") : (grant.equals(str(j, "grantUserId")) ? "" : grant);
                    break;
                case "CID_Race_Question": raceOpen = true; raceWinner = null; break;
                case "CID_Race_Clear": raceOpen = false; raceWinner = null; break;
                case "CID_AnswerOps": answerSnap = j.deepCopy(); if ("on".equals(str(j, "operateMode"))) answers.clear(); break;
                case "CID_Chat_Operate":
                    chatOn = num(j, "chatOn", 1);
                    for (Seat s : users.values()) if (!s.teacher()) s.chatOn = chatOn;
                    break;
                case "CID_Set_CDTime": {
                    long left = num(j, "leftSeconds", 0);
                    countdownEnd = left > 0 ? System.currentTimeMillis() + left * 1000 : 0;
                    break;
                }
                case "CID_PPTOps": {
                    JsonObject info = j.has("PPTInfo") && j.get("PPTInfo").isJsonObject() ? j.getAsJsonObject("PPTInfo") : new JsonObject();
                    podium = obj("podiumType", "ppt");
                    podium.addProperty("podiumKey", "ppt");
                    for (String f : new String[]{"url", "page", "totalPages"}) podium.addProperty(f, str(info, f));
                    podium.addProperty("pagekey", "ppt_" + str(info, "page"));
                    podiums.put("ppt", podium);
                    break;
                }
                case "CID_PPTOps_TurnPage": {
                    JsonObject p = "ppt".equals(str(podium, "podiumType")) ? podium : podiums.get("ppt");
                    if (p != null) {
                        for (String f : new String[]{"url", "page", "totalPages"}) if (j.has(f)) p.addProperty(f, str(j, f));
                        p.addProperty("pagekey", key(p) + "_" + str(p, "page"));
                    }
                    break;
                }
                case "CID_PageOps": {
                    if ("del".equals(str(j, "operate"))) pages.remove(str(j, "pagekey"));
                    JsonObject cur = j.has("currentPage") && j.get("currentPage").isJsonObject() ? j.getAsJsonObject("currentPage") : new JsonObject();
                    Page p = page(str(cur, "pagekey"));
                    if (!str(cur, "page").isEmpty()) p.page = str(cur, "page");
                    cur.addProperty("lastDrawAt", String.valueOf(p.lastDrawAt));
                    cur.addProperty("elemCount", p.elements.size());
                    j.add("currentPage", cur);
                    for (JsonObject pod : podiums.values()) {
                        if (str(pod, "podiumType").equals(str(j, "podiumType"))) {
                            pod.addProperty("page", str(cur, "page"));
                            pod.addProperty("pagekey", str(cur, "pagekey"));
                        }
                    }
                    break;
                }
                case "CID_Remote_Logout": {
                    Seat s = users.get(str(j, "targetUser"));
                    if (s == null || s.conn == null) return;
                    Conn target = s.conn;
                    target.send("CID_Remote_Logout_Ntf", id, me, null, new JsonObject());
                    target.kicked = true;
                    leave(target);
                    return;
                }
                case "CID_WhiteboardOps":
                    reply(c, "CID_WhiteboardOps_Rsp", seqNo, j);
                    broadcast(c, "CID_WhiteboardOps_Ntf", me, j);
                    return;
                default:
                    break;
            }
            broadcast(base.equals("CID_LaserPen") ? c : null, base + "_Ntf", me, j);
        }
    }

    // ---- helpers -------------------------------------------------------------------------------

    /** The envelope's json: an object, or a string holding one ("{}" from the app's builders). */
    static JsonObject payload(JsonObject env) {
        JsonElement j = env.get("json");
        try {
            if (j != null && j.isJsonObject()) return j.getAsJsonObject();
            if (j != null && j.isJsonPrimitive()) return JsonParser.parseString(j.getAsString()).getAsJsonObject();
        } catch (RuntimeException ignored) {
        }
        return new JsonObject();
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static int num(JsonObject o, String key, int def) {
        try {
            return o.has(key) ? o.get(key).getAsInt() : def;
        } catch (RuntimeException e) {
            return def;
        }
    }

    static JsonObject obj(String key, Object value) {
        JsonObject o = new JsonObject();
        if (value instanceof JsonElement) o.add(key, (JsonElement) value);
        else if (value instanceof Number) o.addProperty(key, (Number) value);
        else o.addProperty(key, String.valueOf(value));
        return o;
    }

    /** A podium's key in the class: its podiumKey, else its type. */
    static String key(JsonObject podium) {
        return str(podium, "podiumKey").isEmpty() ? str(podium, "podiumType") : str(podium, "podiumKey");
    }

    static JsonObject lay(int f) {
        JsonObject l = new JsonObject();
        l.addProperty("f", f);
        for (String k : new String[]{"x", "y", "w", "h"}) l.addProperty(k, 0);
        return l;
    }

    static String addOffset(String a, String b) {
        double[] x = parse(a), y = parse(b);
        return (float) (x[0] + y[0]) + "," + (float) (x[1] + y[1]);
    }

    private static double[] parse(String p) {
        try {
            String[] s = p.split(",");
            return new double[]{Double.parseDouble(s[0]), Double.parseDouble(s[1])};
        } catch (RuntimeException e) {
            return new double[]{0, 0};
        }
    }

    static String sha1(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(s.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the backend and the classroom server: java stubs.server.Classroom [backendPort] [classroomPort]. */
    public static void main(String[] args) throws IOException {
        Backend b = Backend.start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
        Classroom c = start(b, args.length > 1 ? Integer.parseInt(args[1]) : 18081);
        System.out.println("[backend] listening on " + b.url());
        System.out.println("[classroom] listening on " + c.host() + ":" + c.port());
    }
}
