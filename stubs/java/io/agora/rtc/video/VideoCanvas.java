/*
 * Stand-in for Agora's VideoCanvas (io.agora.rtc.video), whose served SDK is native Android code:
 * where a user's video is drawn.
 */
package io.agora.rtc.video;

import android.view.View;

public class VideoCanvas {
    /** Fills the view, cropping what overflows. */
    public static final int RENDER_MODE_HIDDEN = 1;
    /** Fits the whole picture into the view. */
    public static final int RENDER_MODE_FIT = 2;

    public View view;
    public int renderMode;
    public int uid;

    public VideoCanvas(View view, int renderMode, int uid) {
        this.view = view;
        this.renderMode = renderMode;
        this.uid = uid;
    }
}
