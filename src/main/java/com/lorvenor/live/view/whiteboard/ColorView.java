/*
 * Draws a circle in the stored colour at the centre of the view, smaller and ringed in white when
 * selected. Both setColor methods store the values and redraw.
 */
package com.lorvenor.live.view.whiteboard;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** A paint colour swatch: a filled circle, ringed when it is the selected one. */
public class ColorView extends View {
    private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int color;
    private boolean selected;

    public ColorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ring.setStyle(Paint.Style.STROKE);
        ring.setColor(0xFFFFFFFF);
        // The ring is 3dp thick, so its width in pixels follows the screen density.
        ring.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    public void setColor(int color) {
        setColor(color, false);
    }

    public void setColor(int color, boolean selected) {
        this.color = color;
        this.selected = selected;
        invalidate();
    }

    public int getColor() {
        return color;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float r = Math.min(getWidth(), getHeight()) / 2f;
        fill.setColor(color);
        // A 40-pixel view at density 2 gives r 20 and a fill radius of 12 when selected or 16 when
        // not. The ring is drawn at radius 14, which is r minus the 6-pixel stroke.
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, selected ? r * 0.6f : r * 0.8f, fill);
        if (selected) canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, r - ring.getStrokeWidth(), ring);
    }
}
