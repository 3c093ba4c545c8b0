/*
 * Stand-in for Agora's RtcEngine (io.agora.rtc, 3.x API). The served SDK is native Android code
 * that cannot load on this JVM host, and the engine itself is a camera, a microphone and a
 * renderer. This one keeps what the app sets (channel, role, profiles, local audio/video switches,
 * camera side, which view shows which uid) and reports to the app's event handler as the SDK does,
 * on a thread of its own: joinChannel reports onJoinChannelSuccess for the given uid, and speak()
 * (audio reaching the engine, which has no microphone or network here) is reported as a volume
 * indication once volume indication is on. Renderer views are plain SurfaceViews that draw nothing.
 */
package io.agora.rtc;

import android.content.Context;
import android.view.SurfaceView;

import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RtcEngine {
    private static RtcEngine engine;

    private final String appId;
    private final IRtcEngineEventHandler handler;
    private final ExecutorService callbacks = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "rtc-callbacks");
        t.setDaemon(true);
        return t;
    });
    private final Map<Integer, VideoCanvas> remoteCanvases = new ConcurrentHashMap<>();
    private volatile VideoCanvas localCanvas;
    private volatile String channelName, token;
    private volatile int uid = -1, channelProfile, clientRole, audioProfile, audioScenario, volumeInterval;
    private volatile boolean videoEnabled, audioEnabled, speakerphone, frontCamera = true;
    private volatile boolean localAudioEnabled = true, localAudioMuted, localVideoEnabled = true, localVideoMuted;
    private volatile VideoEncoderConfiguration encoderConfiguration;

    private RtcEngine(String appId, IRtcEngineEventHandler handler) {
        this.appId = appId;
        this.handler = handler;
    }

    /** The engine of this process (the SDK keeps one); fails without an app id, as the SDK does. */
    public static synchronized RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) throws Exception {
        if (appId == null || appId.isEmpty()) throw new IllegalArgumentException("appId is empty");
        if (engine == null) engine = new RtcEngine(appId, handler);
        return engine;
    }

    public static synchronized void destroy() {
        if (engine != null) engine.callbacks.shutdown();
        engine = null;
    }

    /** The engine create() gave and destroy() has not ended (stand-in only: for those who watch it). */
    public static synchronized RtcEngine current() {
        return engine;
    }

    @SuppressWarnings("deprecation")
    public static SurfaceView CreateRendererView(Context context) {
        return new SurfaceView(context);
    }

    public int joinChannel(String token, String channelName, String optionalInfo, int uid) {
        if (channelName == null || channelName.isEmpty()) return -2;
        this.token = token;
        this.channelName = channelName;
        this.uid = uid;
        callbacks.execute(() -> handler.onJoinChannelSuccess(channelName, uid, 0));
        return 0;
    }

    public int leaveChannel() {
        channelName = null;
        uid = -1;
        remoteCanvases.clear();
        return 0;
    }

    /** Audio of a user in the channel (uid 0: the local user) at a volume of 0..255. */
    public void speak(int uid, int volume) {
        if (volumeInterval <= 0 || channelName == null) return;
        IRtcEngineEventHandler.AudioVolumeInfo info = new IRtcEngineEventHandler.AudioVolumeInfo();
        info.uid = uid;
        info.volume = volume;
        info.vad = volume > 0 ? 1 : 0;
        info.channelId = channelName;
        callbacks.execute(() -> handler.onAudioVolumeIndication(new IRtcEngineEventHandler.AudioVolumeInfo[]{info}, volume));
    }

    public int setupLocalVideo(VideoCanvas canvas) {
        localCanvas = canvas;
        return 0;
    }

    public int setupRemoteVideo(VideoCanvas canvas) {
        remoteCanvases.put(canvas.uid, canvas);
        return 0;
    }

    public int switchCamera() {
        frontCamera = !frontCamera;
        return 0;
    }

    public int enableLocalAudio(boolean enabled) {
        localAudioEnabled = enabled;
        return 0;
    }

    public int muteLocalAudioStream(boolean muted) {
        localAudioMuted = muted;
        return 0;
    }

    public int enableLocalVideo(boolean enabled) {
        localVideoEnabled = enabled;
        return 0;
    }

    public int muteLocalVideoStream(boolean muted) {
        localVideoMuted = muted;
        return 0;
    }

    public int setVideoEncoderConfiguration(VideoEncoderConfiguration configuration) {
        encoderConfiguration = configuration;
        return 0;
    }

    public int setEnableSpeakerphone(boolean enabled) {
        speakerphone = enabled;
        return 0;
    }

    public int setChannelProfile(int profile) {
        channelProfile = profile;
        return 0;
    }

    public int setClientRole(int role) {
        clientRole = role;
        return 0;
    }

    public int setAudioProfile(int profile, int scenario) {
        audioProfile = profile;
        audioScenario = scenario;
        return 0;
    }

    public int enableVideo() {
        videoEnabled = true;
        return 0;
    }

    public int enableAudio() {
        audioEnabled = true;
        return 0;
    }

    public int enableAudioVolumeIndication(int intervalMs, int smooth, boolean reportVad) {
        volumeInterval = intervalMs;
        return 0;
    }

    // ---- what the app has set (stand-in only) ----------------------------------------------------

    public String getAppId() {
        return appId;
    }

    /** The channel joined, or null. */
    public String getChannelName() {
        return channelName;
    }

    public int getUid() {
        return uid;
    }

    public int getClientRole() {
        return clientRole;
    }

    /** Whether the local microphone captures and its stream is sent. */
    public boolean isSendingAudio() {
        return localAudioEnabled && !localAudioMuted;
    }

    /** Whether the local camera captures and its stream is sent. */
    public boolean isSendingVideo() {
        return localVideoEnabled && !localVideoMuted;
    }

    public boolean isFrontCamera() {
        return frontCamera;
    }

    public boolean isSpeakerphone() {
        return speakerphone;
    }

    public VideoEncoderConfiguration getEncoderConfiguration() {
        return encoderConfiguration;
    }

    /** Where the local camera is drawn, or null. */
    public VideoCanvas getLocalCanvas() {
        return localCanvas;
    }

    /** Where a remote user's video is drawn, or null. */
    public VideoCanvas getRemoteCanvas(int uid) {
        return remoteCanvases.get(uid);
    }
}
