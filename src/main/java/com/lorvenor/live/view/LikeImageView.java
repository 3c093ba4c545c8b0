package com.lorvenor.live.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

/** The like mark on a video tile: start() shows it rising and fading, then hides it again. */
public class LikeImageView extends AppCompatImageView {
    private static final long DURATION = 1200;

    public LikeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void start() {
        animate().cancel();
        setTranslationY(0);
        setAlpha(1f);
        setScaleX(0.5f);
        setScaleY(0.5f);
        setVisibility(View.VISIBLE);
        animate().translationY(-getHeight()).alpha(0f).scaleX(1.2f).scaleY(1.2f).setDuration(DURATION)
                .withEndAction(() -> setVisibility(View.INVISIBLE)).start();
    }
}
