/*
 * Stand-in for the screen-sharing client of Agora's screen-share sample (io.agora.rtc.ss), which is
 * in no served package, and whose screen capture needs a device. It keeps what the app started: the
 * session (app, token, channel, uid, encoder settings) and whether sharing runs. It captures nothing
 * and sends nothing.
 */
package io.agora.rtc.ss;

import android.content.Context;

import io.agora.rtc.video.VideoEncoderConfiguration;

public class ScreenSharingClient {
    /** What the sharing service reports. */
    public interface IStateListener {
        void onError(int error);

        void onTokenWillExpire();
    }

    private static ScreenSharingClient instance;

    private IStateListener listener;
    private boolean sharing;
    private String appId, token, channelName;
    private int uid;
    private VideoEncoderConfiguration configuration;

    public static synchronized ScreenSharingClient getInstance() {
        if (instance == null) instance = new ScreenSharingClient();
        return instance;
    }

    public void setListener(IStateListener listener) {
        this.listener = listener;
    }

    public void start(Context context, String appId, String token, String channelName, int uid,
                      VideoEncoderConfiguration configuration) {
        this.appId = appId;
        this.token = token;
        this.channelName = channelName;
        this.uid = uid;
        this.configuration = configuration;
        sharing = true;
    }

    public void stop(Context context) {
        sharing = false;
    }

    /** A new token for the running session (null: keep the one it has). */
    public void renewToken(String token) {
        if (token != null) this.token = token;
    }

    /** Whether a share runs, and in which channel. */
    public boolean isSharing() {
        return sharing;
    }

    public String getChannelName() {
        return channelName;
    }
}
