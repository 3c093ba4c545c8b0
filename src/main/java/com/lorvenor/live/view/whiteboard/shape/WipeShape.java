/*
 * Eraser form of the curve stroke: it draws transparent at width 1, and the path it hands out
 * carries paint fields set to transparent and width 100.
 */
package com.lorvenor.live.view.whiteboard.shape;

import android.graphics.Color;

public class WipeShape extends CurveShape {

    public WipeShape() {
        mPaint.setColor(Color.TRANSPARENT);
        mPaint.setStrokeWidth(1);
    }
    @Override
    public WritablePath getPath() {
        // Only the saved fields change here; the stroke width stays at 1 until loadPaint applies
        // them.
        mPaint.mColor=Color.TRANSPARENT;
        mPaint.mWidth=100;
        mPath.mPaint = mPaint;
        return mPath;
    }
}
