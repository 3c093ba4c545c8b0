/*
 * The backend stand-in's route for the large class's live stream (see Backend): GET
 * lesson/{lessonId}/stream?type=hdl answers {code:0, data:{hdl:{ultra}}}, the HTTP-FLV address of
 * the lesson's stream, to anyone (the large class is a public class). The teacher's stream is a
 * short video file on this machine (stubs/server/teacher-stream.flv, 2 s of 64x48 Screen Video),
 * which the backend serves under files/live/. A lesson is on the air until offAir(lessonId);
 * onAir(lessonId) starts it again at a new address. A request for another protocol or for a lesson
 * off the air gets an empty answer: no address (the app reads any refusal as a failed request).
 */
package stubs.server;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class StreamRoutes {
    private static StreamRoutes installed;

    private final Backend backend;
    private final Map<String, Integer> streams = new ConcurrentHashMap<>();  // lesson -> the number of its stream
    private final Set<String> off = ConcurrentHashMap.newKeySet();
    private byte[] video;

    private StreamRoutes(Backend backend) {
        this.backend = backend;
    }

    public static synchronized void install(Backend b) {
        StreamRoutes s = installed = new StreamRoutes(b);
        b.routePrefix("GET", "lesson/", r -> {
            if (!r.path.matches("/lesson/\\d+/stream")) return new Backend.Reply(404, "text/plain", new byte[0]);
            String lesson = r.path.split("/")[2];
            if (!"hdl".equals(r.query.get("type")) || s.off.contains(lesson)) {
                return new Backend.Reply(200, "application/json", new byte[0]);   // no address
            }
            Map<String, Object> hdl = new LinkedHashMap<>();
            hdl.put("ultra", s.address(lesson));
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("hdl", hdl);
            return Backend.ok(data);
        });
    }

    public static StreamRoutes installed() {
        return installed;
    }

    /** The teacher stops streaming the lesson. */
    public void offAir(String lesson) {
        off.add(lesson);
    }

    /** The teacher starts streaming the lesson again: a new stream at a new address. */
    public void onAir(String lesson) {
        off.remove(lesson);
        streams.merge(lesson, 1, Integer::sum);
    }

    /** The address of the lesson's stream now on the air (its file is served from the first ask). */
    private synchronized String address(String lesson) throws IOException {
        if (video == null) video = Files.readAllBytes(Paths.get(System.getProperty("stubs.stream", "stubs/server/teacher-stream.flv")));
        int n = streams.computeIfAbsent(lesson, l -> 1);
        return backend.putFile("live/" + lesson + "-" + n + ".flv", video);
    }
}
