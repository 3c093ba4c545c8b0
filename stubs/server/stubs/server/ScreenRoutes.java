/*
 * The backend stand-in's routes for the side screens (see Backend): the watch progress of recorded
 * lessons, kept per member and video, and screen sharing, where a display that waits for a shared
 * screen gets a code and a member who types that code gets a share session of their own.
 */
package stubs.server;

import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ScreenRoutes {
    /** The RTC project that share sessions run in. */
    public static final String APP_ID = "5f0c1d2e3a4b59687a8b9c0d1e2f3a4b";

    private static ScreenRoutes installed;

    private final SecureRandom random = new SecureRandom();
    private final Map<String, Integer> progress = new ConcurrentHashMap<>();            // member id + video -> percent
    private final Map<String, Map<String, Object>> displays = new ConcurrentHashMap<>(); // code -> its session (or empty)
    private int sessions;

    private ScreenRoutes() {
    }

    public static synchronized void install(Backend b) {
        ScreenRoutes s = installed = new ScreenRoutes();
        b.route("POST", "lesson/progress", r -> {
            if (r.member == null) return Backend.fail(401, "登录已失效");
            String video = r.str("videoid");
            if (video.isEmpty()) return Backend.fail(1, "缺少视频");
            s.progress.put(r.member.id + "/" + video, r.json().get("progress").getAsInt());
            return Backend.ok(null);
        });
        b.route("POST", "screen/display", r -> {
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("code", s.openDisplay());
            return Backend.ok(data);
        });
        b.route("POST", "screen/share", r -> {
            if (r.member == null) return Backend.fail(401, "登录已失效");
            String code = r.str("code").trim();
            if (!code.matches("\\d{6}")) return Backend.fail(3001, "共享码为6位数字");
            if (!s.displays.containsKey(code)) return Backend.fail(3002, "共享码不存在或已失效");
            return Backend.ok(s.share(code));
        });
        s.openDisplay();
    }

    public static ScreenRoutes installed() {
        return installed;
    }

    /** The last saved percent of a member's video, or null. */
    public Integer progress(String memberId, String videoid) {
        return progress.get(memberId + "/" + videoid);
    }

    /** A display starts waiting for a shared screen: its new code. */
    public synchronized String openDisplay() {
        String code;
        do code = String.format("%06d", random.nextInt(1_000_000)); while (displays.containsKey(code));
        displays.put(code, new LinkedHashMap<>());
        System.out.println("[backend] a display waits for a shared screen: code " + code);
        return code;
    }

    /** The session that the display with this code shows now (empty before a share). */
    public Map<String, Object> session(String code) {
        return displays.get(code);
    }

    private synchronized Map<String, Object> share(String code) {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder token = new StringBuilder();
        for (byte x : b) token.append(String.format("%02x", x));
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("appId", APP_ID);
        info.put("upstreamKey", token.toString());
        info.put("upstreamName", "share_" + code + "_" + (++sessions));
        info.put("uid", 100_000 + random.nextInt(900_000));
        displays.put(code, info);
        return info;
    }
}
