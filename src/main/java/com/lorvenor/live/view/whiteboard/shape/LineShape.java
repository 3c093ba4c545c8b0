/*
 * Draws a straight line from the start point to the latest move point.
 */
package com.lorvenor.live.view.whiteboard.shape;

import android.graphics.Canvas;

public class LineShape extends DrawShape {

    @Override
    public void touchMove(float x, float y) {
        // Only the end follows the finger; the start stays as it was set before.
        mEndX = x;
        mEndY = y;
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawLine(mStartX, mStartY, mEndX, mEndY, mPaint);
    }
}
