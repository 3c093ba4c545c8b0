/*
 * Stand-in for the ijkplayer example's IjkVideoView (tv.danmaku.ijk.media.example.widget.media),
 * which no registry serves, with the app's own additions change(mode, scale) and
 * setRenderViewSize(w, h). A video view is a renderer, which this host has no use for: the view
 * keeps the aspect mode and render size it is given and plays the address through an
 * IjkMediaPlayer (Android's MediaPlayer underneath), whose prepared, completion and error reports
 * go to the listeners set here.
 */
package tv.danmaku.ijk.media.example.widget.media;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.io.IOException;

import tv.danmaku.ijk.media.example.application.Settings;
import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class IjkVideoView extends FrameLayout {
    /** The player kept playing after its view went (background play), as the example's service keeps it. */
    private static IjkMediaPlayer background;

    private final Settings settings;
    private IjkMediaPlayer player;
    private boolean prepared, startWhenPrepared;
    private IMediaPlayer.OnPreparedListener onPrepared;
    private IMediaPlayer.OnCompletionListener onCompletion;
    private IMediaPlayer.OnErrorListener onError;
    /** 0: the picture at 4:3, 1: at 16:9; the scale stretches the other mode's picture. */
    private int aspectMode;
    private float aspectScale;
    private int renderWidth, renderHeight;

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        settings = new Settings(context);
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener l) {
        onPrepared = l;
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener l) {
        onCompletion = l;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener l) {
        onError = l;
    }

    /** Opens the address in a new player (the last one is released); start() plays it once prepared. */
    public void setVideoPath(String path) {
        release(false);
        player = new IjkMediaPlayer();
        IjkMediaPlayer p = player;
        p.setOnPreparedListener(mp -> {
            prepared = true;
            if (startWhenPrepared) p.start();
            if (onPrepared != null) onPrepared.onPrepared(mp);
        });
        p.setOnCompletionListener(mp -> {
            if (onCompletion != null) onCompletion.onCompletion(mp);
        });
        p.setOnErrorListener((mp, what, extra) -> {
            prepared = false;
            return onError != null && onError.onError(mp, what, extra);
        });
        try {
            p.setDataSource(path);
            p.prepareAsync();
        } catch (IOException | RuntimeException e) {
            if (onError != null) onError.onError(p, 1, 0);   // MEDIA_ERROR_UNKNOWN
        }
    }

    public void start() {
        startWhenPrepared = true;
        if (player != null && prepared) player.start();
    }

    public void stopPlayback() {
        if (player != null) {
            player.stop();
            release(true);
        }
    }

    public void release(boolean clearTargetState) {
        if (player != null) {
            player.release();
            player = null;
            prepared = false;
        }
        if (clearTargetState) startWhenPrepared = false;
    }

    public boolean isBackgroundPlayEnabled() {
        return settings.getEnableBackgroundPlay();
    }

    /** The player goes on without its view. */
    public void enterBackground() {
        background = player;
        player = null;
    }

    public void stopBackgroundPlay() {
        if (background != null) {
            background.release();
            background = null;
        }
    }

    /**
     * Switches the picture to the aspect mode (0: 4:3, 1: 16:9) with the scale; (0, 0) restores the
     * normal picture. False when there is no picture to switch (nothing prepared).
     */
    public boolean change(int mode, float scale) {
        if (!prepared) return false;
        aspectMode = mode;
        aspectScale = scale;
        requestLayout();
        return true;
    }

    public void setRenderViewSize(int width, int height) {
        renderWidth = width;
        renderHeight = height;
        requestLayout();
    }
}
