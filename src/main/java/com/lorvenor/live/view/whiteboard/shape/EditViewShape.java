/*
 * Draws a text string at the touch-down point with a fill paint of its own, text size 50, whose
 * color comes from DrawShape.mPaintColor. Moving the finger changes nothing, so the text stays
 * where it was first placed.
 */
package com.lorvenor.live.view.whiteboard.shape;

import android.graphics.Canvas;
import android.graphics.Paint;

public class EditViewShape extends DrawShape {
    /**
     * 画笔
     */
    Paint paint;
    /**
     * 参考点(X)
     */
    private float mConstantPointX;
    /**
     * 参考点(Y)
     */
    private float mConstantPointY;
    /**
     * Stays empty until setText or the String constructor sets it.
     */
    private String text = "";

    public EditViewShape() {
        paint = new Paint();
        initPaint();

    }


    public EditViewShape(String text) {
        paint = new Paint();
        initPaint();
        this.text = text;

    }

    public void initPaint(){

        paint.setAntiAlias(true);
        // The color is read only here, so a later change to mPaintColor does not recolor text that
        // was already created.
        paint.setColor(mPaintColor);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(2);
        //画笔边缘的处理 此处为圆形
        paint.setDither(true);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setTextSize(50);

    }

    @Override
    public void touchDown(float sx, float sy) {
        super.touchDown(sx, sy);
        // This point is used as the left end of the text baseline in draw.
        mConstantPointX = sx;
        mConstantPointY = sy;
    }

    @Override
    public void touchMove(float x, float y) {

    }

    public void setText(String text){
        this.text = text;
    }
    @Override
    public void draw(Canvas canvas) {
        canvas.drawText(text, mConstantPointX, mConstantPointY, paint);
        }



}
