/*
 * Stand-in for the app's REST backend, which can't be had: a small HTTP server of our own on
 * loopback that does the real work from what the app sends. It sends SMS codes (printed here, as a
 * phone would show them), checks them, keeps members and sessions, checks password accounts
 * against the MD5 hashes in stubs/server/accounts.txt, binds WeChat openids, and serves the config
 * with page addresses on itself. Other stand-ins add their routes with route().
 */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Backend {
    /** One request: its method, path, query, headers, body and the member its token belongs to. */
    public static class Request {
        public final HttpExchange exchange;
        public final String path;
        public final Map<String, String> query = new HashMap<>();
        public final byte[] body;
        public final Member member;

        Request(HttpExchange ex, byte[] body, Member member) {
            this.exchange = ex;
            this.path = ex.getRequestURI().getPath();
            String q = ex.getRequestURI().getRawQuery();
            if (q != null) for (String kv : q.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) query.put(dec(kv.substring(0, i)), dec(kv.substring(i + 1)));
            }
            this.body = body;
            this.member = member;
        }

        public JsonObject json() {
            String s = new String(body, StandardCharsets.UTF_8);
            return s.isEmpty() ? new JsonObject() : JsonParser.parseString(s).getAsJsonObject();
        }

        public String str(String key) {
            JsonObject o = json();
            return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
        }

        private static String dec(String s) {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        }
    }

    /** What a route answers: an object sent as JSON, or a Reply of its own. */
    public interface Route {
        Object handle(Request r) throws IOException;
    }

    /** A raw reply: status, content type and bytes. */
    public static class Reply {
        final int status;
        final String type;
        final byte[] bytes;

        public Reply(int status, String type, byte[] bytes) {
            this.status = status;
            this.type = type;
            this.bytes = bytes;
        }
    }

    public static class Member {
        public String id, phone, nickname, username = "", headimgurl = "", openid;
        public int role = 1;
    }

    private static Backend running;

    public final Gson gson = new Gson();
    private final HttpServer server;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Route> routes = new LinkedHashMap<>();
    private final Map<String, Route> prefixRoutes = new LinkedHashMap<>();
    private final Map<String, Member> byPhone = new ConcurrentHashMap<>();
    private final Map<String, Member> byOpenid = new ConcurrentHashMap<>();
    private final Map<String, String[]> accounts = new ConcurrentHashMap<>();   // account -> md5, phone, nickname
    private final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    private final Map<String, Long> smsSentAt = new ConcurrentHashMap<>();
    private final Map<String, Member> sessions = new ConcurrentHashMap<>();
    private final Map<String, Member> refreshTokens = new ConcurrentHashMap<>();
    private final Map<String, String> wxTokens = new ConcurrentHashMap<>();     // WeChat access_token -> openid
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();       // path under /files/ -> bytes
    private final Map<String, String[]> ossKeys = new ConcurrentHashMap<>();   // accessKeyId -> security token, member id
    /** What the object storage holds: bucket and key as the upload named them -> bytes. */
    public final Map<String, byte[]> objects = new ConcurrentHashMap<>();
    private volatile int latestVersion;
    private int nextId = 1000;
    /** The classroom server's address, handed out with each session and by the config. */
    public volatile String rtmHost = "127.0.0.1";
    public volatile int rtmPort;

    /** The backend of this JVM, started on the given port (0: any free one) on first use. */
    public static synchronized Backend start(int port) throws IOException {
        if (running == null) running = new Backend(port);
        return running;
    }

    private Backend(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::serve);
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        }));
        loadAccounts();
        routes();
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void route(String method, String path, Route route) {
        routes.put(method + " /" + path, route);
    }

    /** A route for every path under the prefix. */
    public void routePrefix(String method, String prefix, Route route) {
        prefixRoutes.put(method + " /" + prefix, route);
    }

    /** Keeps bytes at url() + "files/" + path and answers that address. */
    public String putFile(String path, byte[] bytes) {
        files.put(path, bytes);
        return url() + "files/" + path;
    }

    /** Publishes a new version of the app: the update check offers its APK to older versions. */
    public void publishUpdate(int versionCode, byte[] apk) {
        putFile("app/fxhd-" + versionCode + ".apk", apk);
        latestVersion = versionCode;
    }

    /** The member holding this access token, or null. */
    public Member memberByToken(String token) {
        return token == null ? null : sessions.get(token);
    }

    /** The last SMS code sent to the phone, as its owner reads it. */
    public String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    private void loadAccounts() throws IOException {
        Path file = Paths.get(System.getProperty("stubs.accounts", "stubs/server/accounts.txt"));
        if (!Files.exists(file)) return;
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            String[] f = line.trim().split("\\s+");
            if (line.startsWith("#") || f.length < 4) continue;
            accounts.put(f[0], new String[]{f[1], f[2], f[3]});
            member(f[2]).nickname = f[3];
        }
    }

    private void routes() {
        route("GET", "config", r -> ok(config()));
        routePrefix("GET", "files/", r -> {
            byte[] b = files.get(r.path.substring(7));
            return b == null ? new Reply(404, "text/plain", new byte[0]) : new Reply(200, "application/octet-stream", b);
        });
        route("GET", "oss/config", r -> {
            if (r.member == null) return fail(401, "登录已失效");
            // Each call mints a fresh random key id, secret and security token. The reply carries
            // no expiration field, and the keys stay valid for as long as this server runs,
            // whereas Alibaba Cloud STS credentials carry an expiration and lapse after it.
            String keyId = "STS." + token().substring(0, 16), secret = token(), sts = token();
            ossKeys.put(keyId, new String[]{sts, r.member.id});
            Map<String, Object> c = new LinkedHashMap<>();
            c.put("accessKeyId", keyId);
            c.put("accessKeySecret", secret);
            c.put("securityToken", sts);
            // Uploads are pointed at this server, so the catch-all PUT route below keeps them in
            // objects rather than in Alibaba Cloud OSS.
            c.put("endPoint", "http://127.0.0.1:" + server.getAddress().getPort());
            c.put("bucket", "beidou-public");
            c.put("prefix", "member/" + r.member.id + "/");
            return c;
        });
        // the object storage: a PUT signed with a key that oss/config handed out stores the object
        routePrefix("PUT", "", r -> {
            String auth = r.exchange.getRequestHeaders().getFirst("Authorization");
            // Only the key id between "OSS " and the colon is looked up, and only the
            // x-oss-security-token header is compared. The signature after the colon is never
            // verified, and the secret from oss/config is not kept at all. OSS recomputes that
            // signature from the secret and the request, and answers 403 when they differ.
            String[] key = auth == null || !auth.startsWith("OSS ") ? null : ossKeys.get(auth.substring(4, auth.indexOf(':')));
            if (key == null || !key[0].equals(r.exchange.getRequestHeaders().getFirst("x-oss-security-token"))) {
                return new Reply(403, "application/xml", "<Error><Code>AccessDenied</Code></Error>".getBytes(StandardCharsets.UTF_8));
            }
            objects.put(r.path.substring(1), r.body);
            return new Reply(200, "application/xml", new byte[0]);
        });
        route("GET", "app/update", r -> {
            String v = r.exchange.getRequestHeaders().getFirst("App-Version");
            Map<String, Object> reply = ok(null);
            if (v != null && v.matches("\\d+") && Integer.parseInt(v) < latestVersion) {
                reply.put("downloadUrl", url() + "files/app/fxhd-" + latestVersion + ".apk");
            }
            return reply;
        });
        ScreenRoutes.install(this);
        StreamRoutes.install(this);
        routePrefix("GET", "pages/", r -> new Reply(200, "text/html; charset=utf-8",
                ("<html><head><title>" + r.path.substring(7) + "</title></head><body><h1>" + r.path.substring(7)
                        + "</h1></body></html>").getBytes(StandardCharsets.UTF_8)));
        route("POST", "auth/code", r -> {
            String phone = r.str("phone");
            if (!phone.matches("1[3-9]\\d{9}")) return fail(1, "手机号格式不正确");
            // As an SMS gateway does: no second code while the last one is unused and under a minute old.
            Long sent = smsSentAt.get(phone);
            if (smsCodes.containsKey(phone) && sent != null && System.currentTimeMillis() - sent < 60_000) {
                return fail(1003, "验证码发送过于频繁，请稍后再试");
            }
            smsSentAt.put(phone, System.currentTimeMillis());
            String code = String.format("%06d", random.nextInt(1_000_000));
            smsCodes.put(phone, code);
            System.out.println("[backend] SMS to " + phone + ": your code is " + code);
            return ok(null);
        });
        route("POST", "auth/login/phone", r -> {
            String phone = r.str("phone");
            if (!checkCode(phone, r.str("code"))) return fail(1001, "验证码错误");
            boolean isNew = !byPhone.containsKey(phone);
            return session(member(phone), isNew);
        });
        route("POST", "auth/login/password", r -> {
            String[] a = accounts.get(r.str("account"));
            if (a == null || !a[0].equalsIgnoreCase(r.str("password"))) return fail(1002, "账号或密码错误");
            return session(member(a[1]), false);
        });
        route("POST", "auth/wx/login", r -> {
            String openid = openid(r.query.get("code"));
            if (openid == null) return fail(1003, "微信授权码无效");
            Member m = byOpenid.get(openid);
            if (m != null) return session(m, false);
            String wxToken = token();
            wxTokens.put(wxToken, openid);
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("access_token", wxToken);
            data.put("openid", openid);
            Map<String, Object> reply = reply(2001, "wx_bind");
            reply.put("data", data);
            return reply;
        });
        route("POST", "auth/wx/bind", r -> {
            String phone = r.str("phone"), openid = r.str("openid");
            if (!openid.equals(wxTokens.get(r.str("access_token")))) return fail(1004, "微信授权已失效，请重新授权");
            if (!checkCode(phone, r.str("code"))) return fail(1001, "验证码错误，请重新输入");
            boolean isNew = !byPhone.containsKey(phone);
            Member m = member(phone);
            if (m.openid != null && !m.openid.equals(openid)) return fail(1005, "该手机号已绑定其他微信，请更换手机号");
            bind(m, openid);
            wxTokens.remove(r.str("access_token"));
            return session(m, isNew);
        });
        route("POST", "member/wx/bind", r -> {
            if (r.member == null) return fail(401, "登录已失效");
            String openid = openid(r.query.get("code"));
            if (openid == null) return fail(1003, "微信授权码无效");
            Member other = byOpenid.get(openid);
            if (other != null && other != r.member) return fail(1006, "该微信已绑定其他账号");
            bind(r.member, openid);
            return fail(0, "绑定成功");
        });
        route("POST", "auth/token/refresh", r -> {
            Member m = refreshTokens.remove(r.str("refresh_token"));
            if (m == null) return fail(401, "登录已失效");
            return session(m, false);
        });
    }

    private boolean checkCode(String phone, String code) {
        return !code.isEmpty() && code.equals(smsCodes.get(phone)) && smsCodes.remove(phone) != null;
    }

    private synchronized Member member(String phone) {
        return byPhone.computeIfAbsent(phone, p -> {
            Member m = new Member();
            m.id = String.valueOf(nextId++);
            m.phone = p;
            m.nickname = "学员" + p.substring(p.length() - 4);
            m.username = p;
            return m;
        });
    }

    private void bind(Member m, String openid) {
        if (m.openid != null) byOpenid.remove(m.openid);
        m.openid = openid;
        byOpenid.put(openid, m);
    }

    /** WeChat's auth server turns an auth code into the user's openid; here the code stands for the user. */
    private String openid(String code) {
        // Any non-empty code is accepted, as often as it is sent, and the same code always maps to
        // the same openid. WeChat's auth codes are short-lived and single-use, and WeChat refuses
        // a code it did not issue.
        if (code == null || code.isEmpty()) return null;
        try {
            byte[] d = MessageDigest.getInstance("SHA-1").digest(code.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder("o");
            for (int i = 0; i < 12; i++) sb.append(String.format("%02x", d[i]));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private String token() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    private Map<String, Object> session(Member m, boolean isNew) {
        String access = token(), refresh = token();
        sessions.put(access, m);
        refreshTokens.put(refresh, m);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("access_token", access);
        data.put("refresh_token", refresh);
        data.put("member", m);
        data.put("rtm", rtm());
        data.put("is_new_member", isNew ? 1 : 0);
        return ok(data);
    }

    public Map<String, Object> rtm() {
        Map<String, Object> rtm = new LinkedHashMap<>();
        rtm.put("host", rtmHost);
        rtm.put("port", rtmPort);
        return rtm;
    }

    private Map<String, Object> config() {
        Map<String, Object> c = new LinkedHashMap<>();
        for (String page : List.of("online", "url", "curriculumList", "find", "order", "smallClass", "improveInfo",
                "policy", "privacy", "answerDetails", "answerCard", "myAnswer", "classroomPractice",
                "answerStatistics", "partAdegpc", "teachStage", "retrievePassword", "accessCode", "chat")) {
            c.put(page, url() + "pages/" + page + ".html");
        }
        c.put("rtm", rtm());
        c.put("wx_app_id", "wx5f1d0c7a2b3e4d6f");
        return c;
    }

    public static Map<String, Object> reply(int code, String msg) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code);
        m.put("msg", msg);
        return m;
    }

    public static Map<String, Object> ok(Object data) {
        Map<String, Object> m = reply(0, "ok");
        if (data != null) m.put("data", data);
        return m;
    }

    public static Map<String, Object> fail(int code, String msg) {
        return reply(code, msg);
    }

    private void serve(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            byte[] body = in.readAllBytes();
            String key = ex.getRequestMethod() + " " + ex.getRequestURI().getPath();
            Route route = routes.get(key);
            if (route == null) {
                for (Map.Entry<String, Route> e : prefixRoutes.entrySet()) {
                    if (key.startsWith(e.getKey())) route = e.getValue();
                }
            }
            Object out;
            if (route == null) {
                out = new Reply(404, "text/plain", ("no route " + key).getBytes(StandardCharsets.UTF_8));
            } else {
                out = route.handle(new Request(ex, body, memberByToken(ex.getRequestHeaders().getFirst("X-AccessToken"))));
            }
            Reply reply = out instanceof Reply ? (Reply) out : new Reply(200, "application/json; charset=utf-8",
                    gson.toJson(out).getBytes(StandardCharsets.UTF_8));
            ex.getResponseHeaders().set("Content-Type", reply.type);
            ex.sendResponseHeaders(reply.status, reply.bytes.length == 0 ? -1 : reply.bytes.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(reply.bytes);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    /** Runs the backend alone: java stubs.server.Backend [port]. */
    public static void main(String[] args) throws IOException {
        Backend b = start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
        System.out.println("[backend] listening on " + b.url());
    }
}
