/*
 * Draws a rectangle with opposite corners at the start point and the latest move point.
 */
package com.lorvenor.live.view.whiteboard.shape;

import android.graphics.Canvas;
import android.graphics.Rect;

public class RectShape extends DrawShape {

    private final String TAG = "RectShape";
    private Rect mInvalidRect;

    public RectShape() {
        mInvalidRect = new Rect();
    }


    @Override
    public void touchDown(float sx, float sy) {
        super.touchDown(sx, sy);
    }

    @Override
    public void touchMove(float x, float y) {
        mEndX = x;
        mEndY = y;

        int pad = (int) (mPaint.getStrokeWidth());

        // Builds a box around both corners, grown by the stroke width; e.g. start (10,10), end
        // (50,30) and width 4 give (6,6)-(54,34).
        mInvalidRect.set((int) mStartX - pad, (int) mStartY - pad,
                (int) mStartX + pad, (int) mStartY + pad);
        mInvalidRect.union((int) mEndX - pad, (int) mEndY - pad,
                (int) mEndX + pad, (int) mEndY + pad);
    }

    @Override
    public void draw(Canvas canvas) {
        // Coordinates are truncated to int before drawing.
        Rect rect = new Rect((int) mStartX, (int) mStartY, (int) mEndX, (int) mEndY);
        canvas.drawRect(rect, mPaint);
    }
}
