/*
 * A small client of the classroom stand-in (Classroom), speaking its framing: the teacher's side of
 * a class, which the app (the students' side) does not have. Tests and a person log in with the
 * teacher's role and send the teacher's commands (CID_C_Start_Req, CID_Podium_Ops_Req, ...), and
 * read the frames the class gets. Its API takes and gives JSON text (not Gson types), because the
 * tests' Robolectric sandbox loads its own Gson. Run alone it logs a backend account in as the teacher and sends
 * each line typed ("cType {json}"), printing what arrives:
 *   java stubs.server.ClassroomClient account password classId [backendUrl] [host] [port]
 */
package stubs.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class ClassroomClient implements Closeable {
    private final Socket socket;
    private final OutputStream out;
    private final BlockingQueue<String> frames = new LinkedBlockingQueue<>();
    private String classId = "", userId = "";

    /** Connects to the classroom server; frames that arrive are queued for next(). */
    public ClassroomClient(String host, int port) throws IOException {
        socket = new Socket(host, port);
        out = socket.getOutputStream();
        Thread t = new Thread(() -> {
            try {
                String text;
                while ((text = Classroom.read(socket.getInputStream())) != null) {
                    frames.add(text);
                }
            } catch (IOException | RuntimeException ignored) {
            }
        }, "classroom-client");
        t.setDaemon(true);
        t.start();
    }

    /** Connects and logs in as the class's teacher with a backend access token. */
    public static ClassroomClient teacher(String host, int port, String classId, String accessToken) throws IOException {
        ClassroomClient c = new ClassroomClient(host, port);
        c.login(classId, accessToken, "1");
        return c;
    }

    /** Logs in to a class with a backend access token and a role ("1" teacher, "0" student); the login reply's text. */
    public String login(String classId, String accessToken, String role) throws IOException {
        JsonObject login = new JsonObject();
        login.addProperty("accessToken", accessToken);
        login.addProperty("role", role);
        this.classId = classId;
        send("CID_Login_Req", login.toString());
        String rsp = next("CID_Login_Rsp", 5000);
        if (rsp == null) throw new IOException("login refused");
        userId = JsonParser.parseString(rsp).getAsJsonObject().get("userId").getAsString();
        return rsp;
    }

    /** Sends a command in the app's envelope, with this client's class and user; json is an object's text. */
    public synchronized void send(String cType, String json) throws IOException {
        JsonObject env = new JsonObject();
        env.addProperty("cType", cType);
        env.addProperty("classId", classId);
        env.addProperty("userId", userId);
        env.addProperty("seqNo", String.valueOf(System.currentTimeMillis()));
        env.addProperty("retCode", 0);
        env.add("json", JsonParser.parseString(json == null || json.isEmpty() ? "{}" : json));
        Classroom.write(out, env.toString());
    }

    /** The next frame that arrived (the whole envelope's text), or null after the timeout. */
    public String next(long timeoutMs) {
        try {
            return frames.poll(timeoutMs, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            return null;
        }
    }

    /** The next frame of this cType, dropping the others before it, or null after the timeout. */
    public String next(String cType, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        for (long left = timeoutMs; left > 0; left = end - System.currentTimeMillis()) {
            String f = next(left);
            if (f != null && cType.equals(Classroom.str(JsonParser.parseString(f).getAsJsonObject(), "cType"))) return f;
        }
        return null;
    }

    public String userId() {
        return userId;
    }

    @Override
    public void close() throws IOException {
        socket.close();
    }

    /** A backend access token for a password account (accounts.txt), as the app's password login gets it. */
    public static String accessToken(String backendUrl, String account, String password) throws IOException {
        JsonObject body = new JsonObject();
        body.addProperty("account", account);
        body.addProperty("password", md5(password));
        HttpURLConnection h = (HttpURLConnection) new URL(backendUrl + "auth/login/password").openConnection();
        h.setRequestMethod("POST");
        h.setDoOutput(true);
        h.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        try (OutputStream o = h.getOutputStream()) {
            o.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        JsonObject r = JsonParser.parseString(new String(h.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        if (r.get("code").getAsInt() != 0) throw new IOException(r.get("msg").getAsString());
        return r.getAsJsonObject("data").get("access_token").getAsString();
    }

    private static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 3) {
            System.out.println("usage: ClassroomClient account password classId [backendUrl] [host] [port]");
            return;
        }
        String backend = args.length > 3 ? args[3] : "http://127.0.0.1:18080/";
        ClassroomClient c = teacher(args.length > 4 ? args[4] : "127.0.0.1", args.length > 5 ? Integer.parseInt(args[5]) : 18081,
                args[2], accessToken(backend, args[0], args[1]));
        System.out.println("[teacher " + c.userId + "] in class " + args[2] + "; type: cType {json}");
        Thread printer = new Thread(() -> {
            while (true) {
                String f = c.next(60_000);
                if (f != null) System.out.println("<- " + f);
            }
        });
        printer.setDaemon(true);
        printer.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty()) continue;
            int sp = line.indexOf(' ');
            String cType = sp < 0 ? line : line.substring(0, sp);
            c.send(cType, sp < 0 ? "{}" : line.substring(sp + 1));
        }
        c.close();
    }
}
