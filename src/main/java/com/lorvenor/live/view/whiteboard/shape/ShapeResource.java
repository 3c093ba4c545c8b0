/*
 * Record of one drawn shape with public fields: its type, id and request number, screen
 * coordinates, points and pressures, paint and path. It also holds a meta copy of the coordinates
 * and points, plus options such as text, fill, line type and a picture.
 */
package com.lorvenor.live.view.whiteboard.shape;

import android.graphics.Bitmap;
import android.graphics.Path;
import android.graphics.PointF;

import java.io.Serializable;
import java.util.ArrayList;

public class ShapeResource implements Serializable {

    public int operateFlag=0;
    public boolean isComplete;
    // 当前画笔的状态
    public int mType;

    public int id =0;
    public String reqNo = "";
    // 存储点
    public ArrayList<PointF> points;

    //Canvas Pen
    public float mStartX;
    public float mStartY;
    public float mEndX;
    public float mEndY;
    public WritablePaint mPaint;
    public double pensize;
    public double fontsize;
    public Path mCurvePath ;
    public ArrayList<Float> pressuresList;
    //meta
    public float metaStartX;
    public float metaStartY;
    public float metaEndX;
    public float metaEndY;
    public ArrayList<PointF> metaPoints = new ArrayList<>();
    public ArrayList<Float> pressuresizes = new ArrayList<>();
    public String metaType;
    public String text;
    public boolean fillcolor;


    public boolean isMe= false;
    public String picUrl = "";
    public Bitmap topicBitmap = null;
    public int linetype=0;
    public int properties = 0;

    /**
     * A new resource starts complete, with empty point, pressure and path containers, so callers
     * can append without null checks; mPaint stays null until it is assigned.
     */
    public ShapeResource() {
        this.isComplete = true;
        points = new ArrayList<PointF>();
        mCurvePath = new Path();
        pressuresList = new ArrayList<>();

    }
}
