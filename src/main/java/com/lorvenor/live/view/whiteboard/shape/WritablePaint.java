/*
 * A Paint that also keeps its color, width and pen size in public fields, which loadPaint
 * reapplies. The constructor and initPaint store the three values and set an anti-aliased stroke
 * with round joins and caps.
 */
package com.lorvenor.live.view.whiteboard.shape;

import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import java.io.Serializable;

public class WritablePaint  extends Paint implements Serializable {


    public int mColor;
    public float mWidth;
    public boolean isEraser = false;
    /**
     * Stored but never applied to the Paint; the stroke width comes from mWidth.
     */
    public double penSize;

    public WritablePaint(float width, double pensize, int colorInt) {
        
        mColor = colorInt;
        mWidth = width;
        penSize = pensize;
        setAntiAlias(true);
        setStyle(Style.STROKE);
        setDither(true);
        setStrokeJoin(Paint.Join.ROUND);
        setStrokeCap(Paint.Cap.ROUND);
        setStrokeWidth(mWidth);
        setColor(mColor);

    }


    /**
     * 按保存的颜色和粗细重新设置画笔，橡皮擦时设为透明擦除模式
     */
    public void loadPaint(){
        // 消除锯齿
        setAntiAlias(true);
        // setColor also resets alpha from mColor, so an earlier setAlpha(0) is undone unless the
        // eraser branch sets it again.
        setColor(mColor);
        setStyle(Style.STROKE);
        setStrokeWidth(mWidth);
        //画笔边缘的处理 此处为圆形
        setDither(true);
        setStrokeJoin(Paint.Join.ROUND);
        setStrokeCap(Paint.Cap.ROUND);

        // DST_IN keeps the destination only where the source alpha is nonzero, so with alpha 0 the
        // pixels under the stroke are cleared; the width is forced to 100, overriding mWidth.
        if(isEraser){
            //设置画笔的混合模式
            setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            //将alpha值设为0，即为透明
            setAlpha(0);
            setStrokeWidth(100);
        }
    }
    /**
     * Applies the same setup as the constructor, so an existing paint can be reused with new
     * values.
     */
    public void initPaint(float width, double pensize, int colorInt) {

        mColor = colorInt;
        mWidth = width;
        penSize = pensize;

        // 消除锯齿
        setAntiAlias(true);
        // 是否填充
        setStyle(Style.STROKE);
        // 防抖动
        setDither(true);
        // 设置线段连接处
        setStrokeJoin(Paint.Join.ROUND);
        // 设置线段尖端 圆的样式
        setStrokeCap(Paint.Cap.ROUND);
        // 画笔粗细
        setStrokeWidth(mWidth);
        // 笔触颜色
        setColor(mColor);

    }
}
