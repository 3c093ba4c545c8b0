/*
 * Draws a circle whose diameter is the segment from the touch-down point to the current finger
 * position.
 */
package com.lorvenor.live.view.whiteboard.shape;

import android.graphics.Canvas;

public class CircleShape extends DrawShape {
    private int cx;
    private int cy;
    private int radius;

    private float mConstantPointX; // 参考点(X)
    private float mConstantPointY; // 参考点(Y)

    @Override
    public void touchDown(float x, float y) {
        super.touchDown(x, y);
        mConstantPointX = x;
        mConstantPointY = y;
    }

    @Override
    public void touchMove(float destX, float destY) {
        // The center is the midpoint and the radius half the distance, truncated to int; e.g.
        // anchor (0,0) and finger (60,80) give center (30,40), distance 100, radius 50.
        cx = (int) ((destX + mConstantPointX) / 2);
        cy = (int) ((destY + mConstantPointY) / 2);
        radius = (int) Math.sqrt(Math.pow(destX - mConstantPointX, 2)
                + Math.pow(destY - mConstantPointY, 2)) / 2;
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawCircle(cx, cy, radius, mPaint);
    }
}
