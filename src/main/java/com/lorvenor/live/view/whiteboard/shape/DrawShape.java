package com.lorvenor.live.view.whiteboard.shape;

import android.graphics.Canvas;

import com.lorvenor.live.utils.ColorUtils;

/**
 * A shape drawn on the whiteboard from touch points. The pen settings are shared by all shapes:
 * colour, width in pixels and size as a fraction of the board width; each new shape takes them
 * into its own paint.
 */
public abstract class DrawShape {
    public static int mPaintColor = ColorUtils.COLORS[0];
    public static int mPaintWidth = 6;
    public static float mPaintSize = 3 / 720f;

    protected WritablePaint mPaint;
    protected float mStartX, mStartY, mEndX, mEndY;

    public DrawShape() {
        mPaint = new WritablePaint(mPaintWidth, mPaintSize, mPaintColor);
    }

    public void touchDown(float x, float y) {
        mStartX = x;
        mStartY = y;
        mEndX = x;
        mEndY = y;
    }

    public abstract void touchMove(float x, float y);

    public void touchUp(float x, float y) {
    }

    public abstract void draw(Canvas canvas);

    public WritablePaint getPaint() {
        return mPaint;
    }

    public float getStartX() {
        return mStartX;
    }

    public float getStartY() {
        return mStartY;
    }
}
