package com.lorvenor.live.view.whiteboard.shape;

import android.graphics.Canvas;
import android.graphics.RectF;

/** An oval in the box from the touch-down point to the latest point. */
public class OvalShape extends DrawShape {

    @Override
    public void touchMove(float x, float y) {
        mEndX = x;
        mEndY = y;
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawOval(new RectF(mStartX, mStartY, mEndX, mEndY), mPaint);
    }
}
