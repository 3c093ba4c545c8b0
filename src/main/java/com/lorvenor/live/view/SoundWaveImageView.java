/*
 * Draws five bars of rising height over the image and lights as many as the stored volume reaches.
 * setProgress clamps the volume and triggers a redraw.
 */
package com.lorvenor.live.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/** A speaker's sound level: bars over the image, as many lit as the volume (0..255) reaches. */
public class SoundWaveImageView extends AppCompatImageView {
    private static final int BARS = 5;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int progress;

    public SoundWaveImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The volume, 0..255 as the RTC engine reports it. */
    public void setProgress(int volume) {
        progress = Math.max(0, Math.min(255, volume));
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // This rounds up: 0 lights none, 1 to 51 light one, 52 lights two and 255 lights all five.
        int lit = (progress * BARS + 254) / 255;
        // Five bars and four equal gaps share the width in nine slots, so bar i starts at slot 2i.
        float w = getWidth() / (BARS * 2f - 1);
        for (int i = 0; i < BARS; i++) {
            paint.setColor(i < lit ? 0xFF4CD964 : 0x66FFFFFF);
            float h = getHeight() * (i + 1) / (float) BARS;
            canvas.drawRect(i * 2 * w, getHeight() - h, i * 2 * w + w, getHeight(), paint);
        }
    }
}
