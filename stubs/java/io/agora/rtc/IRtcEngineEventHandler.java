/*
 * Stand-in for Agora's IRtcEngineEventHandler (io.agora.rtc), whose served SDK is native Android
 * code: the callbacks the app overrides and the types they carry.
 */
package io.agora.rtc;

public abstract class IRtcEngineEventHandler {

    /** A speaker's volume (0..255); uid 0 is the local user. */
    public static class AudioVolumeInfo {
        public int uid;
        public int volume;
        public int vad;
        public String channelId;
    }

    public static class ClientRole {
        public static final int CLIENT_ROLE_BROADCASTER = 1;
        public static final int CLIENT_ROLE_AUDIENCE = 2;
    }

    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
    }

    public void onUserOffline(int uid, int reason) {
    }

    public void onAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume) {
    }
}
