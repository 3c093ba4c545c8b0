package com.lorvenor.live.view.whiteboard.shape;

import android.graphics.Canvas;

/**
 * Square dragged from the touch-down point; draw keeps the sides equal by using the shorter of the
 * two drag lengths.
 */
public class SquareShape extends DrawShape {

    private float mConstantPointX; // 参考点(X)
    private float mConstantPointY; // 参考点(Y)

    @Override
    public void touchDown(float x, float y) {
        super.touchDown(x, y);
        mConstantPointX = x;
        mConstantPointY = y;
    }

    @Override
    public void touchMove(float x, float y) {
        // Screen y grows downward, so the first quadrant here lies up and to the right of the
        // anchor. Each branch sets all four corners from the anchor and the finger, so a drag
        // that turns into another quadrant keeps none of the last one's corners.
        if (mConstantPointX <= x && mConstantPointY >= y) { // 第一象限
            mStartX = mConstantPointX;
            mStartY = y;
            mEndX = x;
            mEndY = mConstantPointY;
        } else if (mConstantPointX >= x && mConstantPointY <= y) { // 第三象限
            mStartX = x;
            mStartY = mConstantPointY;
            mEndX = mConstantPointX;
            mEndY = y;
        } else if (mConstantPointX >= x && mConstantPointY >= y) { // 第二象限

            mStartX = x;
            mStartY = y;
            mEndX = mConstantPointX;
            mEndY = mConstantPointY;
        } else if (mConstantPointX <= x && mConstantPointY <= y) { // 第四象限
            mStartX = mConstantPointX;
            mStartY = mConstantPointY;
            mEndX = x;
            mEndY = y;
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // Start (0,0), end (80,50): dx is longer, so (0,0)-(50,50) is drawn. When dx and dy differ
        // in sign, the offset is negated to follow the shorter side.
        if ((mEndX > mStartX && mEndY > mStartY) || (mEndX < mStartX && mEndY < mStartY)) {
            if (Math.abs(mEndX - mStartX) > Math.abs(mEndY - mStartY)) {
                canvas.drawRect(mStartX, mStartY, mStartX + (mEndY - mStartY), mEndY, mPaint);
            } else {
                canvas.drawRect(mStartX, mStartY, mEndX, mStartY + (mEndX - mStartX), mPaint);
            }
        } else {
            if (Math.abs(mEndX - mStartX) > Math.abs(mEndY - mStartY)) {
                canvas.drawRect(mStartX, mStartY, mStartX + (mStartY - mEndY), mEndY, mPaint);
            } else {
                canvas.drawRect(mStartX, mStartY, mEndX, mStartY + (mStartX - mEndX), mPaint);
            }
        }
    }
}
