/*
 * Records a freehand stroke as a path of quadratic segments and hands out that path with the
 * current paint attached.
 */
package com.lorvenor.live.view.whiteboard.shape;

import android.graphics.Canvas;

public class CurveShape extends DrawShape {

    protected WritablePath mPath = new WritablePath();

    @Override
    public void touchDown(float sx, float sy) {
        super.touchDown(sx, sy);
        mPath.reset();
        mPath.moveTo(sx, sy);
    }

    @Override
    public void touchMove(float x, float y) {
        // 使用贝塞尔曲线
        mPath.quadTo(mStartX, mStartY, (x + mStartX) / 2, (y + mStartY) / 2);
        // The previous point is the control point and the midpoint to the new point is the end;
        // advancing the start makes this point the next segment's control point.
        mStartX = x;
        mStartY = y;
    }

    @Override
    public void draw(Canvas canvas) {

        canvas.drawPath(mPath, mPaint);
    }

    public WritablePath getPath() {
        // Attaches the paint so the path carries its style wherever it is passed.
        mPath.mPaint = mPaint;
        return mPath;
    }
}
