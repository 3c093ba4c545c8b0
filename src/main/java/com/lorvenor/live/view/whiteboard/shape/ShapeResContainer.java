/*
 * Holds one whiteboard page's drawing state: shapes by id, a concurrent map of temporary shapes,
 * an id list, a topic shape, and an offscreen bitmap with a canvas bound to it, plus page and
 * podium identifiers. The five-argument constructor fills the identifiers from PageInfo and
 * allocates the bitmap. The no-argument constructor leaves the collections, canvas and bitmap
 * null, so createBitmap fails until setCanvas has been called. Getters and setters hand out and
 * replace the live objects directly.
 */
package com.lorvenor.live.view.whiteboard.shape;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.lorvenor.socket.command.bean.PageInfo;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.concurrent.ConcurrentHashMap;

public class ShapeResContainer {

    //topic
    ShapeResource topicShapeRes;

    /**
     * Iteration follows the order in which ids were first inserted.
     */
    LinkedHashMap<Integer, ShapeResource> shapeMap;
    /**
     * ConcurrentHashMap rejects null keys and values.
     */
    ConcurrentHashMap<Integer, ShapeResource> tempShapeMap;
    LinkedList<Integer> shapeIds;

    Canvas canvas;

    Bitmap bitmap;

    String page = "";
    String pageKey = "";
    String lastDrawAt = "";
    String podiumType="";
    String podiumKey="";

    public ShapeResContainer(){

    }
    /**
     * width and height are the bitmap's size in pixels; both must be positive or
     * Bitmap.createBitmap throws. pageInfo must not be null.
     */
    public ShapeResContainer( String podiumType,  String podiumKey,PageInfo pageInfo,int width,int height){

        shapeMap = new LinkedHashMap<>();
        tempShapeMap = new ConcurrentHashMap<>();
        shapeIds = new LinkedList<Integer>();
        page = pageInfo.getPage();
        pageKey = pageInfo.getPagekey();
        this.podiumType = podiumType ;
        this.podiumKey = podiumKey;
        lastDrawAt = pageInfo.getLastDrawAt();

        // The canvas must exist before createBitmap, which binds it to the new bitmap.
        canvas = new Canvas();

        //init bitmap
        createBitmap( width, height);

    }

    public String getPodiumKey() {
        return podiumKey;
    }

    public void setPodiumKey(String podiumKey) {
        this.podiumKey = podiumKey;
    }

    //create by size
    public Bitmap createBitmap(int viewWidth,int viewHeight){

        // Color 0 is fully transparent in ARGB, so the fill leaves the new bitmap clear.
        int bgColor = 0;
        Paint paint = new Paint();
        paint.setColor(bgColor);
        // Each call allocates a new ARGB_8888 bitmap at 4 bytes per pixel; e.g. 1920x1080 takes
        // about 8.3 million bytes. The shared canvas is then rebound to it, so what was drawn on
        // the previous bitmap stays there.
        Bitmap bitmap = Bitmap.createBitmap(viewWidth,viewHeight, Bitmap.Config.ARGB_8888);
        canvas.setBitmap(bitmap);
        canvas.drawRect(0, 0, viewWidth, viewHeight, paint);
        canvas.drawBitmap(bitmap, 0,0,paint);

        // The field is replaced, so callers holding the previous bitmap keep the old one.
        this.bitmap = bitmap;
        return this.bitmap;
    }
    public ShapeResource getTopicShapeRes() {
        return topicShapeRes;
    }

    public void setTopicShapeRes(ShapeResource topicShapeRes) {
        this.topicShapeRes = topicShapeRes;
    }

    public String getPodiumType() {
        return podiumType;
    }

    public void setPodiumType(String podiumType) {
        this.podiumType = podiumType;
    }

    public ConcurrentHashMap getTempShapeMap() {
        return tempShapeMap;
    }

    public void setTempShapeMap(ConcurrentHashMap tempShapeMap) {
        this.tempShapeMap = tempShapeMap;
    }

    public LinkedList<Integer> getShapeIds() {
        return shapeIds;
    }

    public void setShapeIds(LinkedList<Integer> shapeIds) {
        this.shapeIds = shapeIds;
    }

    public Canvas getCanvas() {
        return canvas;
    }

    public void setCanvas(Canvas canvas) {
        this.canvas = canvas;
    }



    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public LinkedHashMap<Integer, ShapeResource> getShapeMap() {
        return shapeMap;
    }

    public void setShapeMap(LinkedHashMap<Integer, ShapeResource> shapeMap) {
        this.shapeMap = shapeMap;
    }

    public String getLastDrawAt() {
        return lastDrawAt;
    }

    public void setLastDrawAt(String lastDrawAt) {
        this.lastDrawAt = lastDrawAt;
    }

    public String getPage() {
        return page;
    }

    public void setPage(String page) {
        this.page = page;
    }

    public String getPageKey() {
        return pageKey;
    }

    public void setPageKey(String pageKey) {
        this.pageKey = pageKey;
    }
}
