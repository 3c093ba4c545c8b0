/*
 * Runs a whiteboard on a TextureView: it keeps shape collections for each page, applies remote
 * element notifications (add, mod, clear, del, mdel) to them, and turns local touch strokes into
 * draw requests that are streamed out in batches. Finished shapes are painted into an offscreen
 * bitmap held by the current page's ShapeResContainer, through mCanvas. A HandlerThread redraws
 * the surface about every 100 ms: it clears it, copies that bitmap, then overlays the local shape
 * in progress, unfinished remote shapes and the laser dot. changePage and setShapeMap swap the
 * working fields to another page's container, and ask the server for the page's elements when it
 * looks new or stale. Outgoing requests fill the shared baseCommand under its lock and leave
 * through the SendDataListener or as an EventBus "sendData" message, so initMapContainer and
 * setSendDataListener must run before any page change, layout or drawing.
 */
package com.lorvenor.live.view.whiteboard;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.DynamicLayout;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.animation.DecelerateInterpolator;

import com.lorvenor.beidou_android.utils.LogUtils;
import com.lorvenor.beidou_android.utils.StringUtils;
import com.lorvenor.live.ChannelActivity;
import com.lorvenor.live.utils.ColorUtils;
import com.lorvenor.live.utils.PointUtils;
import com.lorvenor.live.view.whiteboard.shape.CurveShape;
import com.lorvenor.live.view.whiteboard.shape.DrawShape;
import com.lorvenor.live.view.whiteboard.shape.LineShape;
import com.lorvenor.live.view.whiteboard.shape.OvalShape;
import com.lorvenor.live.view.whiteboard.shape.RectShape;
import com.lorvenor.live.view.whiteboard.shape.ShapeResContainer;
import com.lorvenor.live.view.whiteboard.shape.ShapeResource;
import com.lorvenor.live.view.whiteboard.shape.Type;
import com.lorvenor.live.view.whiteboard.shape.WipeShape;
import com.lorvenor.live.view.whiteboard.shape.WritablePaint;
import com.lorvenor.socket.command.base.BaseCommand;
import com.lorvenor.socket.command.bean.Element;
import com.lorvenor.socket.command.bean.PageInfo;
import com.lorvenor.socket.command.bean.PodiumType;
import com.lorvenor.socket.command.bean.SendElement;
import com.lorvenor.socket.command.bean.TrailBean;
import com.lorvenor.socket.command.ntf.WhiteBoardPageOpsNtf;
import com.lorvenor.socket.command.ntf.WhiteboardElementNtf;
import com.lorvenor.socket.command.req.WhiteboardElementReq;
import com.lorvenor.socket.common.EventMsg;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;

/**
 * The view is its own SurfaceTextureListener, so the render thread and send executor live exactly
 * as long as a surface does. Many methods synchronize on the view itself, while the render
 * thread's frame loop reads the same fields.
 */
public class HBoardView extends TextureView implements TextureView.SurfaceTextureListener {

    /**
     * Supplies userId and baseCommand; set by initMapContainer. setLayout dereferences it, so
     * initMapContainer has to come first.
     */
    ChannelActivity mActivity;
    //白板
    private int width;
    /**
     * Surface size in pixels. Stored shape coordinates are normalized to 0..1 and multiplied by
     * these at draw time. onLayout, setLayout and onSurfaceTextureSizeChanged all overwrite them,
     * and whichever runs last wins.
     */
    private int height;

    /**
     * Wraps the current SurfaceTexture; the render thread locks it once per frame and
     * onSurfaceTextureDestroyed releases it.
     */
    Surface mSurface;
    private Paint mBitmapPaint;
    private Paint mLaserPaint;//激光笔画笔
    private Path mLaserPath;//激光笔
    private ValueAnimator mPathAnim;//激光笔移动动画（移动）
    /**
     * mPathAnim's update listener sets this to its 0..1 progress; updateCanvas multiplies it by
     * mPathLength to find how far along the laser path the dot sits.
     */
    private float mPathRatio = 20;//激光笔移动动画中间参数（移动）
    private PathMeasure mPathMeasure;
    private int mPointRadius = 20;
    private float mPathLength = 0;
    /**
     * Output buffer for PathMeasure.getPosTan, which writes x at index 0 and y at index 1.
     */
    private float[] mPos = new float[2];
    private Bitmap dotBitmap;//激光笔光圈位图
    /**
     * While false, onTouchEvent returns false at once, so touches fall through to the views below.
     */
    private boolean isOwnDraw = false;//判断允不允许自己操作授权
    /**
     * While false, touches are consumed but nothing is drawn or sent.
     */
    private boolean isPptLoad = true;
    // 100 曲线, 101 矩形, 102 椭圆, 103 直线, 105 橡皮, 99 激光笔
    private int mDrawType = Type.CURVE;
    /**
     * Counter for locally created element ids, pre-incremented on every non-eraser ACTION_DOWN.
     * Example: after setElementId(40) the next stroke gets id 41.
     */
    private int resNum = 0;
    private BaseCommand baseCommand;
    private SendDataListener listener;
    /**
     * Single thread, so draw requests and eraser hit tests run in submission order, off the UI
     * thread. It is shut down and set to null when the surface goes, and recreated when a new one
     * arrives.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Compared with each element's user id to decide which shapes count as the local user's own
     * (isMe, undo stack, eraser).
     */
    private String ownId;

    // 多页面集合，用来存储数据. The socket thread, the UI thread, the send executor and the render
    // thread all reach the shown page's collections, so they change and walk them under the
    // view's lock.
    private LinkedList<Integer> shapeIds;// 自画顺序
    /**
     * Every shape of the shown page, keyed by element id. Insertion order is paint order in
     * updateBitmap, so later shapes cover earlier ones.
     */
    private LinkedHashMap<Integer, ShapeResource> shapeMap;//自画
    /**
     * Remote shapes still being streamed (first or continue batches). They are painted straight
     * onto the surface each frame rather than into the bitmap, and drawTempShape drops them once
     * complete.
     */
    ConcurrentHashMap<Integer, ShapeResource> tempShapeMap;//自画过渡
    /**
     * The local shape under the finger. It is non-null between ACTION_DOWN and ACTION_UP and is
     * painted over the bitmap each frame until it is committed.
     */
    private DrawShape mShape;
    /**
     * Key of the shown page; element notifications and trails for any other key are ignored.
     */
    private String pageKey = "";
    /**
     * Shape currently being moved by "mod" notifications. It is cached across notifications with
     * the same id and cleared when the move finishes.
     */
    ShapeResource modShape;
    /**
     * Record of the local stroke being sent. It holds both pixel points and points normalized by
     * the view size.
     */
    ShapeResource localResource;
    /**
     * Container of the shown page, owning its collections, canvas and bitmap.
     */
    ShapeResContainer shapeResContainer;
    /**
     * Page containers keyed by page key. initMapContainer replaces this instance with the caller's
     * map.
     */
    ConcurrentHashMap<String, ShapeResContainer> mapContainer = new ConcurrentHashMap<>();
    /**
     * Picture element with properties 2 or 3, painted beneath every other shape in updateBitmap.
     */
    ShapeResource topicShapeRes;
    /**
     * Null while no surface exists; sendUpdateMsg and drawShapeRes check it before posting.
     */
    DrawThread drawThread;
    /**
     * Half the laser dot bitmap's size, used to centre the dot on the path point.
     */
    private float dotBitmapW = 0, dotBitmapH = 0;
    /**
     * Set by changePage when the page is unknown or its element count differs from what is held
     * locally. A true value forces a query to the server.
     */
    private boolean isNew = false;
    /**
     * Touch points in pixels that have not yet been encoded into pointStr for a send.
     */
    public ArrayList<Float[]> points = new ArrayList<>();

    public HBoardView(Context context) {
        super(context);
        initView();
    }

    public HBoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public HBoardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Runs from every constructor. It registers the listener, makes the view transparent, creates
     * mRect (used by setLayout and the frame loop), loads the laser dot and prepares the laser
     * animator.
     */
    private void initView() {
        setSurfaceTextureListener(this);
        setOpaque(false);
        mRect = new Rect();
        mBitmapPaint = new Paint(Paint.DITHER_FLAG);
        dotBitmap = BitmapFactory.decodeResource(this.getResources(), com.lorvenor.beidou_android.R.mipmap.img_laser);
        // Integer division happens before the float conversion. Example: a 45 px tall bitmap gives
        // 22, not 22.5.
        dotBitmapH = dotBitmap.getHeight() / 2;
        dotBitmapW = dotBitmap.getWidth() / 2;
        initLaserPan();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // A later layout pass can overwrite the size that setLayout set.
        width = getMeasuredWidth();
        height = getMeasuredHeight();
    }

    /**
     * Resizes the current page's drawing bitmap and sets the surface region the render thread
     * locks each frame.
     */
    public void setLayout(int left, int top, int width, int height) {
        ownId = mActivity.userId;
        this.width = width;
        this.height = height;
        mRect.set(left, top, left + width, top + height);
        if (shapeResContainer != null) {
            // createBitmap replaces the container's bitmap, so the canvas is read again from the
            // container, and a full redraw is queued. Because stored points are normalized, shapes
            // come back scaled to the new size.
            mDrawBitmap = shapeResContainer.createBitmap(width, height);
            mCanvas = shapeResContainer.getCanvas();
            sendUpdateMsg();
        }
    }

    public void initMapContainer(ConcurrentHashMap mapContainer, ChannelActivity mActivity) {
        // The given map replaces the view's own, so the caller and this view share page
        // containers.
        this.mapContainer = mapContainer;
        this.mActivity = mActivity;
        baseCommand = mActivity.getBaseCommand();
        ownId = mActivity.userId;
    }

    /**
     * Switches to a page. An existing container is reused, otherwise a new one is built and
     * registered. A server query is sent unless the page is unchanged: same lastDrawAt and not
     * new. Example: the container holds 12 shapes and the page reports 15, so isNew is set and the
     * page is queried. An element count of -1 skips the count check.
     */
    public synchronized void changePage(String podiumType, String newKey, PageInfo page) {
        // The in-progress local shape and the cached move target belong to the previous page.
        mShape = null;
        modShape = null;
        if (mapContainer.containsKey(page.getPagekey())) {
            shapeResContainer = mapContainer.get(page.getPagekey());
            // The podium key is replaced even when the container already exists.
            shapeResContainer.setPodiumKey(newKey);
            if (page.getElemCount() == -1 || shapeResContainer.getShapeMap().size() == page.getElemCount()) {
                isNew = false;
            } else {
                isNew = true;
            }
        } else {
            shapeResContainer = new ShapeResContainer(podiumType, newKey, page, width, height);
            mapContainer.put(page.getPagekey(), shapeResContainer);
            isNew = true;
        }
        // This must run before the size checks below, because they read mCanvas from the new
        // container. The container must already hold a canvas.
        setShapeMap(shapeResContainer);
        // page.getLastDrawAt() is dereferenced here, so a page must carry a lastDrawAt.
        if (page.getLastDrawAt().equals(shapeResContainer.getLastDrawAt()) && !isNew) {
            if ((mCanvas.getWidth() != width || mCanvas.getHeight() != height)) {
                mDrawBitmap = shapeResContainer.createBitmap(width, height);
                mCanvas = shapeResContainer.getCanvas();
                sendUpdateMsg();
            }
        } else {

            // The canvas is resized without queuing a redraw, because the page's content is
            // requested again just below.
            if ((mCanvas.getWidth() != width || mCanvas.getHeight() != height)) {
                mDrawBitmap = shapeResContainer.createBitmap(width, height);
                mCanvas = shapeResContainer.getCanvas();
            }
            queryElement(podiumType);
        }
    }

    /**
     * Needs the listener from setSendDataListener; the request is sent on the calling thread.
     */
    private void queryElement(String podiumType) {
        // The shared baseCommand is reused for each request, under its lock, as every other thread
        // here fills it. The sequence number is the current time in milliseconds.
        synchronized (baseCommand) {
            baseCommand.setCType("CID_Board_Info_Req");
            baseCommand.setSeqNo(System.currentTimeMillis() + "");
            baseCommand.setJson(new PodiumType(podiumType, shapeResContainer.getPage(), shapeResContainer.getPageKey(), shapeResContainer.getPodiumKey()));
            listener.sendData(baseCommand.toJson());
        }
    }

    /**
     * Points the working fields at the given container's collections, canvas, bitmap, topic
     * picture and key. Call it whenever shapeResContainer changes so every method works on the
     * same page.
     */
    public void setShapeMap(ShapeResContainer shapeResContainer) {
        tempShapeMap = shapeResContainer.getTempShapeMap();
        shapeMap = shapeResContainer.getShapeMap();
        shapeIds = shapeResContainer.getShapeIds();
        mCanvas = shapeResContainer.getCanvas();
        mDrawBitmap = shapeResContainer.getBitmap();
        topicShapeRes = shapeResContainer.getTopicShapeRes();
        pageKey = shapeResContainer.getPageKey();
    }

    /**
     * Wipes the shown page: the bitmap is erased and all three collections emptied. topicShapeRes
     * is kept.
     */
    private void refreshBoard() {
        mShape = null;
        modShape = null;
        clearScreen();
        if (shapeMap != null) shapeMap.clear();
        if (shapeIds != null) shapeIds.clear();
        if (tempShapeMap != null) tempShapeMap.clear();
    }

    public void updateLastDrawAt(String drawAt) {
        if (shapeResContainer != null) shapeResContainer.setLastDrawAt(drawAt);
    }

    /**
     * 匹配元素
     */
    public synchronized void drawElement(WhiteboardElementNtf whiteboardElementNtf) {

        // Notifications for other pages are dropped before anything is touched, including
        // lastDrawAt.
        if (!whiteboardElementNtf.getPagekey().equals(pageKey)) return;

        if (shapeMap == null) return;
        // lastDrawAt is recorded before the operation is applied, so changePage later compares it
        // with the page's value.
        updateLastDrawAt(whiteboardElementNtf.getLastDrawAt());
        // An unrecognized operateType leaves -1, which matches no case below, so only lastDrawAt
        // changes.
        int type = -1;
        switch (whiteboardElementNtf.getOperateType()) {
            case "add":
                type = 0;
                break;
            case "mod":
                type = 1;
                break;
            case "clear":
                type = 2;
                break;
            case "del":
                type = 3;
                break;
            case "mdel":
                type = 4;
                break;
        }
        switch (type) {
            case 0:
                addElement(whiteboardElementNtf, true);
                break;
            case 1:
                moveElement(whiteboardElementNtf);
                break;
            case 2:
                clearElement(whiteboardElementNtf);
                break;
            case 3:
                delElement(whiteboardElementNtf);
                break;
            case 4:
                delElements(whiteboardElementNtf);
                break;
        }
    }

    /**
     * Removes each listed id from all three collections, then queues one redraw for the whole
     * batch.
     */
    private void delElements(WhiteboardElementNtf whiteboardElementNtf) {
        for (Integer id : whiteboardElementNtf.getElementIds()) {
            shapeMap.remove(id);
            tempShapeMap.remove(id);
            // id is an Integer, so LinkedList.remove(Object) runs rather than remove(int index).
            if (shapeIds.contains(id)) shapeIds.remove(id);
        }
        sendUpdateMsg();
    }

    /**
     * The element must be present in the notification, because its user id decides whether the id
     * is also taken off the undo stack.
     */
    private void delElement(WhiteboardElementNtf whiteboardElementNtf) {
        shapeMap.remove(Integer.valueOf(whiteboardElementNtf.getElementId()));
        tempShapeMap.remove(Integer.valueOf(whiteboardElementNtf.getElementId()));
        // Only the local user's shapes are in shapeIds.
        if (whiteboardElementNtf.getElement().getUserId().equals(ownId)) {
            shapeIds.remove(Integer.valueOf(whiteboardElementNtf.getElementId()));
        }
        sendUpdateMsg();
    }

    /**
     * Clears the page named by the notification, switching to it first when its key differs from
     * the shown one.
     */
    private void clearElement(WhiteboardElementNtf whiteboardElementNtf) {
        if (!whiteboardElementNtf.getPagekey().equals(pageKey)) {
            PageInfo pageInfo = new PageInfo(whiteboardElementNtf.getLastDrawAt(), whiteboardElementNtf.getPage(), whiteboardElementNtf.getPagekey(), whiteboardElementNtf.getFromDrawAt(), whiteboardElementNtf.getElemCount());
            changePage(whiteboardElementNtf.getPodium(), shapeResContainer.getPodiumKey(), pageInfo);
        }
        refreshBoard();
    }

    /**
     * Merges one element into the page. An existing entry in shapeMap, then in tempShapeMap, is
     * updated; otherwise a new resource is built. isRemote is false when a trail is replayed: then
     * continue batches are painted straight into the bitmap instead of being tracked in
     * tempShapeMap.
     */
    private void addElement(WhiteboardElementNtf whiteboardElementNtf, boolean isRemote) {
        Element element = whiteboardElementNtf.getElement();
        ShapeResource shapeRes;
        // getElementId is autoboxed for the lookup, so an id held in either map reuses the same
        // ShapeResource and its paint.
        if (shapeMap.containsKey(whiteboardElementNtf.getElementId())) {
            shapeRes = shapeMap.get(whiteboardElementNtf.getElementId());
        } else if (tempShapeMap.containsKey(whiteboardElementNtf.getElementId())) {
            shapeRes = tempShapeMap.get(whiteboardElementNtf.getElementId());
        } else {
            shapeRes = new ShapeResource();
            shapeRes.id = whiteboardElementNtf.getElementId();
            // Color.parseColor throws IllegalArgumentException on an unparsable colour string, and
            // nothing here catches it.
            shapeRes.mPaint = new WritablePaint(element.getPen(), element.getPensize(), Color.parseColor(element.getColor()));
            // Shapes made by this user go on the undo stack in arrival order.
            shapeRes.isMe = ownId.equals(element.getUserId());
            if (shapeRes.isMe){
                shapeIds.add(shapeRes.id);
            }
        }
        //设置不变属性
        shapeRes.metaType = element.getType();
        // These attributes are overwritten on every batch, so the latest notification wins.
        shapeRes.linetype = element.getLinetype();
        shapeRes.properties = element.getProperties();
        shapeRes.fillcolor = element.getFillcolor();
        shapeRes.isComplete = element.isComplete();
        shapeRes.operateFlag = element.getOperateFlag();
        shapeRes.pensize = element.getPensize();
        shapeRes.fontsize = element.getFontsize();
        // The shape is registered before its points are filled in.
        if (!shapeMap.containsKey(shapeRes.id)) {
            shapeMap.put(shapeRes.id, shapeRes);
        }
        // Points come with or without an offset string, and PointUtils has a separate overload for
        // each.
        if (StringUtils.isNotEmpty(element.getOffset())) {
            PointUtils.initShapeResPoints(shapeRes, element.getPoints(), element.getOffset(), width, height);
        } else {
            PointUtils.initShapeResPoints(shapeRes, element.getPoints(), width, height);
        }

        // Maps the wire type to the render type. An unknown type leaves mType as it was.
        switch (element.getType()) {
            case "pen":
                shapeRes.mType = Type.CURVE;
                // Pressure widths appended here feed drawPenForPressures, one width per segment.
                if (StringUtils.isNotEmpty(element.getPressures())) {
                    shapeRes.pressuresList.addAll(PointUtils.parsePressuresList(element.getPressures(), element.getPen()));
                }
                if (StringUtils.isNotEmpty(element.getPressuresizes())) {
                    shapeRes.pressuresizes.addAll(PointUtils.parsePressuresList(element.getPressuresizes(), element.getPen()));
                }
                break;
            case "rect":
                shapeRes.mType = Type.RECTANGLE;
                break;
            case "line":
                shapeRes.mType = Type.LINE;
                break;
            case "oval":
                shapeRes.mType = Type.OVAL;
                break;
            case "text":
                shapeRes.mType = Type.TEXT;
                // Text is filled, not stroked, and takes its size from the element's font.
                shapeRes.mPaint.setTextSize(element.getFont());
                shapeRes.mPaint.setStyle(Paint.Style.FILL);
                shapeRes.text = element.getText();
                break;
            // The bitmap loads asynchronously, and initBitmap's callback registers the shape and
            // redraws once it arrives.
            case "pic":
                shapeRes.mType = Type.PIC;
                shapeRes.picUrl = element.getUrl();
                initBitmap(shapeRes);
                break;
            case "arrow":
                shapeRes.mType = Type.ARROW;
                break;
        }
        // operateFlag: 0 is a complete single send, 1 the first batch, 2 a continue batch, 3 the
        // last batch. Pictures skip this because their callback handles placement.
        if (shapeRes.mType != Type.PIC) {
            switch (shapeRes.operateFlag) {
                // A complete shape is painted into the bitmap at once.
                case 0://add
                    if (!shapeMap.containsKey(shapeRes.id)) {
                        shapeMap.put(shapeRes.id, shapeRes);
                    }
                    drawShapeRes(shapeRes);
                    break;
                // A first batch is only stored. Remote shapes are then painted on each frame from
                // tempShapeMap; a replayed first batch waits for the next full redraw.
                case 1://first
                    if (!shapeMap.containsKey(shapeRes.id)) {
                        shapeMap.put(shapeRes.id, shapeRes);
                    }
                    if (!tempShapeMap.containsKey(shapeRes.id)){
                        if (isRemote){
                            tempShapeMap.put(shapeRes.id, shapeRes);
                        }
                    }

                    break;
                // Remote continue batches stay on the frame overlay. Replayed ones are painted
                // into the bitmap immediately over the earlier partial drawing of the same shape.
                case 2://continue
                    if (!tempShapeMap.containsKey(shapeRes.id)){
                        if (isRemote){
                            tempShapeMap.put(shapeRes.id, shapeRes);
                        }
                    }
                    if (!isRemote){
                        if (!shapeMap.containsKey(shapeRes.id)) {
                            shapeMap.put(shapeRes.id, shapeRes);
                        }
                        drawShapeRes(shapeRes);
                    }
                    break;
                // The last batch paints the finished shape into the bitmap. drawTempShape drops it
                // from tempShapeMap once isComplete is set.
                case 3://last
                    if (!shapeMap.containsKey(shapeRes.id)) {
                        shapeMap.put(shapeRes.id, shapeRes);
                    }
                    drawShapeRes(shapeRes);
                    break;
            }
        }
    }

    /**
     * Applies a move or edit. The target is found once per id: the topic picture, then shapeMap,
     * then tempShapeMap, else a new resource. It then stays cached in modShape until the move
     * completes.
     */
    private void moveElement(WhiteboardElementNtf whiteboardElementNtf) {
        Element element = whiteboardElementNtf.getElement();
        if (modShape == null || modShape.id != whiteboardElementNtf.getElementId()) {

            if (topicShapeRes != null && whiteboardElementNtf.getElementId() == topicShapeRes.id) {
                modShape = topicShapeRes;
            } else {
                modShape = shapeMap.get(whiteboardElementNtf.getElementId());
            }
            if (modShape == null) modShape = tempShapeMap.get(whiteboardElementNtf.getElementId());
            if (modShape == null) {
                modShape = new ShapeResource();
                modShape.id = whiteboardElementNtf.getElementId();
                modShape.mPaint = new WritablePaint(element.getPen(), element.getPensize(), Color.parseColor(element.getColor()));
                modShape.isMe = mActivity.userId.equals(element.getUserId());
                if (modShape.isMe){
                    shapeIds.add(modShape.id);
                }
            }
            //原始图形放进map
            if (!shapeMap.containsKey(modShape.id)) {
                shapeMap.put(modShape.id, modShape);
            }
        }
        modShape.linetype = element.getLinetype();
        modShape.properties = element.getProperties();
        modShape.fillcolor = element.getFillcolor();
        modShape.pensize = element.getPensize();
        modShape.fontsize = element.getFontsize();
        modShape.operateFlag = element.getOperateFlag();
        modShape.isComplete = element.isComplete();
        modShape.metaType = element.getType();

        // Pen strokes moving mid-drag get the offset added to every normalized point, so shifts
        // accumulate. Example: two batches with offset (0.01, 0) move the stroke 0.02 of the width
        // to the right.
        if ("pen".equals(element.getType())) {
            if (modShape.operateFlag == 1 || modShape.operateFlag == 2) {
                PointF diff = PointUtils.parseMetaPoint(element.getOffset());
                for (PointF point : modShape.metaPoints) {//point是metaPoints
                    point.x += diff.x;
                    point.y += diff.y;
                }
            }
        } else {
            // Other shape types receive their full point list in every notification.
            PointUtils.initShapeResPoints(modShape, element.getPoints(), width, height);
            if (element.getType().equals("text")) {
                modShape.text = element.getText();
                modShape.mPaint.setColor(Color.parseColor(element.getColor()));
            }
        }
        // The move has finished: the shape leaves the overlay map, and modShape is released below
        // so the next "mod" resolves its target again.
        if (modShape.isComplete || modShape.operateFlag == 3 || modShape.operateFlag == 0) {
            tempShapeMap.remove(modShape.id);
            // A picture is only reloaded when its URL changes; otherwise the new position shows on
            // the next redraw. picUrl must be non-null for pictures.
            if (modShape.mType == Type.PIC) {
                if (modShape.picUrl.equals(element.getUrl())) {
                    sendUpdateMsg();
                } else {
                    modShape.picUrl = element.getUrl();
                    initBitmap(modShape);
                }
            } else {

                if (!shapeMap.containsKey(modShape.id)) {
                    shapeMap.put(modShape.id, modShape);
                }
                // A final pen notification with points replaces the offset-shifted points with the
                // list it carries.
                if ("pen".equals(element.getType()) && StringUtils.isNotEmpty(element.getPoints())) {
                    modShape.metaPoints.clear();
                    modShape.points.clear();
                    PointUtils.initShapeResPoints(modShape, element.getPoints(), width, height);
                }
                sendUpdateMsg();
            }
            modShape = null;
        } else {
            sendUpdateMsg();
        }

    }

    //刷新白板
    public synchronized void refreshWhiteBoard(TrailBean trailBean) {
        // Replays a full trail for the shown page. All collections and the bitmap are cleared, and
        // then each element is added with isRemote false. Trails for other pages are ignored, and
        // topicShapeRes survives.
        LogUtils.d("whiteboard", "refreshWhiteBoard");
        if (!this.pageKey.equals(trailBean.getPagekey())) return;
        updateLastDrawAt(trailBean.getLastDrawAt());
        shapeResContainer.setPage(trailBean.getPage());
        shapeResContainer.setPageKey(trailBean.getPagekey());
        // These are cleared through the container's getters, which are also the objects
        // setShapeMap bound to the view's fields.
        shapeResContainer.getShapeMap().clear();
        shapeResContainer.getTempShapeMap().clear();
        shapeResContainer.getShapeIds().clear();
        clearScreen();
        // getTrail() must be non-null; an empty trail just leaves the page blank.
        if (trailBean.getTrail().size() > 0) {
            for (WhiteboardElementNtf element : trailBean.getTrail()) {
                addElement(element, false);
            }
        }
    }

    /**
     * Handles a page operation. The local stroke in progress is committed to the old page first,
     * so its last batch carries the old pageKey.
     */
    public synchronized void changePage(WhiteBoardPageOpsNtf whiteBoardPageOpsNtf) {
        //更新页面之前要先drawlast
        drawLast();
        // On "del", the key's container is dropped from mapContainer, so a later changePage to
        // that key builds a fresh container.
        if (whiteBoardPageOpsNtf.getOperate().equals("del")) {
            delPage(whiteBoardPageOpsNtf.getPagekey(), whiteBoardPageOpsNtf.getCurrentPage().getLastDrawAt());
        }
        // The current podium key carries over to the page being shown.
        changePage(whiteBoardPageOpsNtf.getPodiumType(), shapeResContainer.getPodiumKey(), whiteBoardPageOpsNtf.getCurrentPage());
    }

    /**
     * refreshBoard clears the collections of the page shown at the time of the call.
     */
    public synchronized void delPage(String pageKey, String lastDrawAt) {
        updateLastDrawAt(lastDrawAt);
        if (mapContainer.containsKey(pageKey)) {
            refreshBoard();
            mapContainer.remove(pageKey);
        }
    }

    /**
     * Starts an asynchronous Glide load of the picture URL. Exceptions raised while starting the
     * load, for example on a destroyed activity, are printed and swallowed.
     */
    public void initBitmap(final ShapeResource shapeResource) {
        try {
            Glide.with(mActivity).asBitmap().load(shapeResource.picUrl).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                    // Glide delivers this callback on the main thread, so the collections are
                    // changed under the view's lock.
                    shapeResource.topicBitmap = resource;
                    if (shapeResource.topicBitmap != null) {
                        synchronized (HBoardView.this) {
                            // Properties 2 and 3 make the picture the page background drawn under
                            // all shapes; any other value adds it as a normal shape.
                            if (shapeResource.properties == 3 || shapeResource.properties == 2) {
                                setTopicShapeRes(shapeResource);
                            } else if (!shapeMap.containsKey(shapeResource.id)) {
                                shapeMap.put(shapeResource.id, shapeResource);
                            }
                        }
                        sendUpdateMsg();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the field and the container together, so the background survives a page switch and
     * return.
     */
    public void setTopicShapeRes(ShapeResource shapeResource) {
        topicShapeRes = shapeResource;
        shapeResContainer.setTopicShapeRes(shapeResource);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // A new render thread is started for every surface that becomes available, and a new send
        // executor when the last surface's was stopped.
        if (executor == null) executor = Executors.newSingleThreadExecutor();
        // A fresh Surface is wrapped for every new texture, and the previous one was released on
        // destroy.
        mSurface = new Surface(surface);
        // The thread's Handler only exists once its looper is prepared. Until then, update() drops
        // redraw requests and drawShapeRes paints on the caller's thread.
        drawThread = new DrawThread();
        drawThread.start();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        // Only the size fields change; the drawing bitmap and mRect keep their old size until
        // setLayout or changePage resizes them.
        this.width = width;
        this.height = height;
    }

    /**
     * Returning true lets the view release the SurfaceTexture itself. The draw loop and executor
     * are stopped first, and then the Surface is released; the next surface starts both again.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        synchronized (this) {
            //退出线程
            executor.shutdown();
            // shutdown still runs tasks that were already queued. The field is nulled so
            // onSurfaceTextureAvailable creates a new executor.
            executor = null;
            // quit clears the frame loop before the Surface is released below.
            if (drawThread != null) {
                drawThread.quit();
                drawThread = null;
            }
            if (mSurface != null) mSurface.release();
            return true;
        }
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    //白板
    // 虚线的实线段、间隔与线宽的倍数
    public float dashRatio = 4;
    /**
     * Example: with dashRatio 4 and gapRatio 2, a 3 px stroke gets 12 px dashes and 6 px gaps.
     */
    public float gapRatio = 2;
    /**
     * Flag for the local stroke's next send. It starts at 1 on ACTION_DOWN and becomes 2 after the
     * first batch, then 0 on release if nothing was sent yet, or 3 otherwise.
     */
    int operateFlag = 1;
    /**
     * Used to turn the arrow angle round so the head points back along the shaft.
     */
    double M_PI = 3.14159265359;
    /**
     * In pixels, and not scaled by the view size, so arrow heads keep the same size on any screen.
     */
    int arrowLength = 15; //箭头长度, 像素
    /**
     * In radians, as it goes straight into Math.cos and Math.sin; 0.5 rad is about 28.6 degrees on
     * each side of the shaft.
     */
    double arrowDegrees = 0.5; //箭头角度

    @Override
    public synchronized boolean onTouchEvent(MotionEvent event) {
        // Returning false here lets the event reach the views below.
        if (!isOwnDraw) {//不允许自己画
            return false;
        }
        if (mDrawType == 99) {//激光笔
            return false;
        }
        if (!isPptLoad) {
            return true;
        }

        // Clamps the touch to the view's bounds. Example: with width 1080, x = 1100 becomes 1080
        // and x = -5 becomes 0, so normalized points stay within 0..1.
        final float x = event.getX() <= width ? event.getX() : width;
        final float y = event.getY() <= height ? event.getY() : height;
        float x1 = x >= 0 ? x : 0;
        float y1 = y >= 0 ? y : 0;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                LogUtils.d("ACTION", "ACTION_DOWN");
                // A new stroke starts a fresh batch.
                points.clear();
                pointStr = "";
                operateFlag = 1;
                if (mDrawType != Type.WIPE) {
                    localResource = new ShapeResource();
                    localResource.mStartX = x1;
                    localResource.mStartY = y1;
                    // Normalized start point. Example: x1 = 540 with width 1080 gives 0.5.
                    localResource.metaStartX = x1 / width;
                    localResource.metaStartY = y1 / height;
                    localResource.points.add(new PointF(x1, y1));
                    localResource.metaPoints.add(new PointF(x1 / width, y1 / height));
                    localResource.mType = mDrawType;
                    // Pre-increment: the id is taken from the counter, then kept on the resource
                    // and used for every batch of this stroke.
                    localResource.id = ++resNum;
                    localResource.isMe = true;
                    localResource.isComplete = false;
                    localResource.operateFlag = 1;
                    points.add(new Float[]{x1, y1});

                }
                // Draw types without a case here leave mShape as it was.
                switch (mDrawType) {
                    case Type.CURVE:
                        lastTimestamp = System.currentTimeMillis();
                        mShape = new CurveShape();
                        break;

                    case Type.LINE:
                        mShape = new LineShape();
                        break;

                    case Type.RECTANGLE:
                        mShape = new RectShape();
                        break;

                    case Type.OVAL:
                        mShape = new OvalShape();
                        break;

                    case Type.WIPE://橡皮
                        mShape = new WipeShape();
                        break;

                    default:
                        break;
                }
                if (mDrawType != Type.WIPE) {
                    // The resource shares the shape's paint. penSize is a fraction of the width:
                    // 0.005 at 1000 px gives a 5 px stroke.
                    localResource.mPaint = mShape.getPaint();
                    mShape.getPaint().setStrokeWidth((float) (mShape.getPaint().penSize * width));
                }
                // For the eraser this only records the position that delPath reads.
                mShape.touchDown(x1, y1);
                lastX = x1;
                lastY = y1;
                break;

            case MotionEvent.ACTION_MOVE:
                LogUtils.d("ACTION", "ACTION_MOVE");
                // A move without a preceding down is consumed and ignored.
                if (null == mShape) {
                    return true;
                }
                if (mDrawType == Type.CURVE) {
                    // Only distinct positions are recorded, so a stationary finger does not fill a
                    // batch.
                    if ((lastX != x1 || lastY != y1)) {
                        points.add(new Float[]{x1, y1});
                        localResource.points.add(new PointF(x1, y1));
                        localResource.metaPoints.add(new PointF(x1 / width, y1 / height));
                        localResource.operateFlag = 2;
                        localResource.isComplete = false;
                        // Pen strokes are streamed in batches of 10 distinct points. pointStr must
                        // be built before sendDraw, which hands its value to the send task.
                        if (points.size() == 10) {
                            pointStr = PointUtils.encodePointList(points, width, height);
                            sendDraw(localResource, operateFlag, pageKey);
                            points.clear();
                            // Only the first batch is flagged 1; all later batches are sent as 2.
                            if (operateFlag == 1) {
                                operateFlag = 2;
                            }
                        }
                    }
                } else if (mDrawType == Type.WIPE) {
                    // The eraser runs a hit test at each move position, and returns before
                    // touchMove so no eraser trail is drawn.
                    mShape.touchDown(x1, y1);
                    delPath();
                    return true;
                } else if (mDrawType == Type.LINE
                        || mDrawType == Type.RECTANGLE
                        || mDrawType == Type.OVAL) {
                    // Lines, rectangles and ovals send a two-point preview (start, current) when
                    // the batch reaches five points. Example: the first send comes after 4 moves.
                    // The batch then restarts with 2 points, so later sends come every 3 moves.
                    points.add(new Float[]{x1, y1});
                    if (points.size() == 5) {
                        points.clear();
                        points.add(new Float[]{localResource.mStartX, localResource.mStartY});
                        points.add(new Float[]{x1, y1});
                        pointStr = PointUtils.encodePointList(points, width, height);
                        localResource.mEndX = x1;
                        localResource.mEndY = y1;
                        localResource.metaEndX = x1 / width;
                        localResource.metaEndY = y1 / height;
                        localResource.operateFlag = 2;
                        localResource.isComplete = false;
                        sendDraw(localResource, operateFlag, pageKey);
                        if (operateFlag == 1) {
                            operateFlag = 2;
                        }
                    }
                }

                // The local shape follows the finger on every move, even between sends.
                mShape.touchMove(x1, y1);
                lastX = x1;
                lastY = y1;
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                LogUtils.d("ACTION", "ACTION_UP");
                // mShape may already be null after drawLast or an undo, and the release is then
                // ignored.
                if (null == mShape) {
                    return true;
                }
                // The release point closes the stroke in both pixel and normalized form.
                if (mDrawType != Type.WIPE && localResource != null) {
                    localResource.points.add(new PointF(x1, y1));
                    localResource.metaPoints.add(new PointF(x1 / width, y1 / height));
                    localResource.mEndX = x1;
                    localResource.mEndY = y1;
                    localResource.metaEndX = x1 / width;
                    localResource.metaEndY = y1 / height;
                }
                mShape.touchUp(x1, y1);
                // No batch sent yet (flag still 1) means the whole shape goes out once as a
                // complete add (0); otherwise this is the last batch (3).
                if (operateFlag == 1) {
                    operateFlag = 0;
                } else {
                    operateFlag = 3;
                }
                if (mDrawType == Type.WIPE) {
                    delPath();
                    return true;
                } else if (mDrawType == Type.CURVE) {
                    // The final batch holds the points recorded since the last send plus the
                    // release point.
                    points.add(new Float[]{x1, y1});
                    pointStr = PointUtils.encodePointList(points, width, height);
                    points.clear();
                    mShape.touchMove(x1, y1);
                    // The curve's path is kept on the resource.
                    localResource.mCurvePath = ((CurveShape) mShape).getPath();
                } else if (mDrawType == Type.LINE) {
                    points.clear();
                    points.add(new Float[]{localResource.mStartX, localResource.mStartY});
                    points.add(new Float[]{x1, y1});
                    pointStr = PointUtils.encodePointList(points, width, height);
                } else if (mDrawType == Type.OVAL) {
                    points.clear();
                    points.add(new Float[]{localResource.mStartX, localResource.mStartY});
                    points.add(new Float[]{x1, y1});
                    pointStr = PointUtils.encodePointList(points, width, height);
                } else if (mDrawType == Type.RECTANGLE) {
                    points.clear();
                    points.add(new Float[]{localResource.mStartX, localResource.mStartY});
                    points.add(new Float[]{x1, y1});
                    pointStr = PointUtils.encodePointList(points, width, height);
                }
                // Commits the stroke: it goes on the undo stack, into shapeMap, and is sent. It is
                // then painted into the bitmap and mShape is cleared, so the frame loop stops
                // drawing it as an overlay.
                localResource.isComplete = true;
                localResource.operateFlag = operateFlag;
                shapeIds.add(localResource.id);
                shapeMap.put(localResource.id,localResource);
                sendDraw(localResource, operateFlag, pageKey);
                // The stroke width is recomputed from the current width before the final paint.
                float strokeWidth = (float) (mShape.getPaint().penSize * width);
                mShape.getPaint().setStrokeWidth(strokeWidth);
                mShape.draw(mCanvas);
                lastX = x1;
                lastY = y1;
                mShape = null;
                return true;

            default:
                return false;
        }
        return true;
    }

    //强制调用lastDraw
    public synchronized void drawLast() {
        // Acts only mid-stroke after at least one batch was sent (flag 2). It commits the shape
        // like a release, but sends the points buffered so far without adding a release point.
        if (localResource != null && operateFlag == 2 && shapeMap != null && mShape != null && shapeIds != null) {
            if (mDrawType == Type.WIPE) {
                delPath();
                return;
            }
            LogUtils.d("drawLast");
            // Flag 3 on both the field and the resource marks this send as the last batch.
            operateFlag = 3;
            localResource.operateFlag = 3;
            localResource.isComplete = true;
            shapeIds.add(localResource.id);
            shapeMap.put(localResource.id, localResource);
            pointStr = PointUtils.encodePointList(points, width, height);
            points.clear();
            sendDraw(localResource, operateFlag, pageKey);
            float strokeWidth = (float) (mShape.getPaint().penSize * width);
            mShape.getPaint().setStrokeWidth(strokeWidth);
            mShape.draw(mCanvas);
            mShape = null;
        }
    }

    //白板
    String pointStr = "";
    /**
     * Set when a curve starts.
     */
    long lastTimestamp = 0L;
    /**
     * Last recorded touch position, compared against on ACTION_MOVE to skip repeated points.
     */
    float lastX = 0;
    float lastY = 0;
    /**
     * Offscreen bitmap of committed shapes; it belongs to the current container and is swapped on
     * page changes.
     */
    private Bitmap mDrawBitmap;
    /**
     * Draws into mDrawBitmap; updateBitmap, drawShapeRes and committed local strokes all paint
     * through it.
     */
    private Canvas mCanvas;

    /**
     * Queues one draw request for a local shape. Eraser shapes are never sent, because erasing
     * goes out as "del" requests from deleteRes.
     */
    public void sendDraw(ShapeResource shapeResource, int operateFlag, String pageKey) {
        if (Type.WIPE == shapeResource.mType) {
            return;
        }

        // pointStr is read on the calling thread; the next batch may overwrite it before the task
        // runs.
        final String pts = pointStr;
        executor.execute(() -> {
            LogUtils.d("meelementId", shapeResource.id + "---sendId");
            synchronized (baseCommand) {
                baseCommand.setCType("CID_Draw_Operate_Req");
                baseCommand.setSeqNo(System.currentTimeMillis() + "");
                SendElement sendElement = new SendElement();
                sendElement.setColor(ColorUtils.toHexEncoding(shapeResource.mPaint.mColor));
                // The paint's width is sent truncated to an int as the pen value, next to the
                // fractional penSize.
                sendElement.setPen((int) shapeResource.mPaint.mWidth);
                sendElement.setPensize(shapeResource.mPaint.penSize);
                sendElement.setPoints(pts);
                // Types without a case here are sent as "pen".
                String type = "pen";
                switch (shapeResource.mType) {
                    case Type.CURVE:
                        type = "pen";
                        break;
                    case Type.OVAL:
                        type = "oval";
                        break;
                    case Type.RECTANGLE:
                        type = "rect";
                        break;
                    case Type.LINE:
                        type = "line";
                        break;
                }
                sendElement.setType(type);
                WhiteboardElementReq whiteboardElementReq = new WhiteboardElementReq();
                whiteboardElementReq.setOperateType("add");
                whiteboardElementReq.setOperateFlag(operateFlag);
                whiteboardElementReq.setElementId(shapeResource.id);
                whiteboardElementReq.setElement(sendElement);
                whiteboardElementReq.setPagekey(pageKey);
                whiteboardElementReq.setPodiumType(shapeResContainer.getPodiumType());
                whiteboardElementReq.setPodiumKey(shapeResContainer.getPodiumKey());
                baseCommand.setJson(whiteboardElementReq);
                // The sequence number used is stored on the shape.
                shapeResource.reqNo = baseCommand.getSeqNo();
                listener.sendData(baseCommand.toJson());
            }
        });
    }

    public void setLaserShow(boolean laserShow) {
        this.laserShow = laserShow;
    }

    /**
     * When false, updateCanvas skips the laser dot; the path and animation carry on.
     */
    public boolean laserShow = true;

    /**
     * Surface region locked and redrawn each frame; setLayout sets it.
     */
    Rect mRect;
    /**
     * Created lazily on the render thread; CLEAR mode wipes the locked region to transparent
     * before each frame.
     */
    Paint clearPaint;

    /**
     * Receives each request as JSON. Calls come from the send executor for strokes and from the
     * caller's thread for page queries.
     */
    public interface SendDataListener {
        void sendData(String data);
    }


    /**
     * Builds one frame on the render thread, bottom to top: committed bitmap, the local shape in
     * progress, unfinished remote shapes, then the laser dot.
     */
    private void updateCanvas(Canvas canvas) {
        //获取到的是mDrawBitmap的画布
        if (mDrawBitmap != null) {
            canvas.drawBitmap(mDrawBitmap, 0, 0, mBitmapPaint);
        }
        // The local shape is drawn from its live state while the user is still touching.
        if (mShape != null) {
            mShape.draw(canvas);
        }
        // Only shapes still streaming are drawn here; finished ones are already in the bitmap.
        if (tempShapeMap != null) {
            if (tempShapeMap.size() > 0) drawTempShape(canvas);
        }
        //激光笔
        synchronized (this) {   // drawLaserPan rebuilds the path on a pool thread
            if (mLaserPath != null && !mLaserPath.isEmpty() && mPos.length > 0 && laserShow) {
                // Distance along the laser path. Example: ratio 0.5 on a 300 px path puts the dot
                // 150 px from the start.
                final float dis = mPathRatio * mPathLength;
                mPathMeasure.getPosTan(dis, mPos, null);
                // Subtracting the half-size centres the dot on the path point.
                canvas.drawBitmap(dotBitmap, mPos[0] - dotBitmapW, mPos[1] - dotBitmapH, mLaserPaint);
            }
        }
    }

    /**
     * Seeds the local id counter, so the next stroke gets elementId + 1.
     */
    public void setElementId(int elementId) {
        resNum = elementId;
    }

    public int getElementId() {
        return resNum;
    }

    /**
     * Repaints the page's bitmap from scratch. It erases it, draws the topic picture when
     * finished, then every shape in shapeMap in insertion order. Exceptions are printed so one bad
     * pass does not stop the render thread.
     */
    public synchronized void updateBitmap(Canvas canvas) {
        try {
            clearCanvas();
            if (topicShapeRes != null) {
                // The topic picture is drawn only once complete, or flagged add (0) or last (3).
                if (topicShapeRes.operateFlag == 0 || topicShapeRes.operateFlag == 3 || topicShapeRes.isComplete) {
                    drawBitmap(canvas, topicShapeRes);
                }
            }
            for (Map.Entry<Integer, ShapeResource> entry : shapeMap.entrySet()) {
                drawShape(canvas, entry.getValue());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * ConcurrentHashMap's iterator tolerates removal during the walk. Complete shapes are dropped
     * because the bitmap already holds them.
     */
    private void drawTempShape(Canvas canvas) {
        for (Map.Entry<Integer, ShapeResource> entry : tempShapeMap.entrySet()) {
            ShapeResource shapeResource = entry.getValue();
            if (shapeResource.isComplete) {
                tempShapeMap.remove(shapeResource.id);
            } else {
                drawShape(canvas, shapeResource);
            }
        }
    }

    /**
     * Paints one shape by type. Curves carrying pressure widths take the per-segment path.
     * Exceptions from a single shape are printed and swallowed.
     */
    public void drawShape(Canvas canvas, ShapeResource shapeResource) {
        if (shapeResource == null) return;
        try {
            switch (shapeResource.mType) {
                case Type.CURVE:
                    if (shapeResource.pressuresList.size()>0){
                        drawPenForPressures(canvas,shapeResource);
                    } else {
                        drawPen(canvas, shapeResource);
                    }
                    break;
                case Type.LINE:
                    drawLine(canvas, shapeResource);
                    break;
                case Type.RECTANGLE:
                    drawRect(canvas, shapeResource);
                    break;
                case Type.OVAL:
                    drawOval(canvas, shapeResource);
                    break;
                case Type.ARROW:
                    drawArrow(canvas, shapeResource);
                    break;
                case Type.TEXT:
                    drawText(canvas, shapeResource);
                    break;
                case Type.PIC:
                    drawBitmap(canvas, shapeResource);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    //白板
    public void setPptLoad(boolean isPptLoad) {
        // While false, touches are consumed without drawing.
        this.isPptLoad = isPptLoad;
    }

    public void setIsOwnDraw(boolean isOwnDraw) {
        this.isOwnDraw = isOwnDraw;
    }

    /**
     * Sets up the laser path, its measurer, and an animator running 0 to 1 over one second with
     * deceleration.
     */
    private void initLaserPan() {
        mLaserPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mLaserPath = new Path();
        //测量管理类
        mPathMeasure = new PathMeasure();
        //用于激光笔move的属性动画
        mPathAnim = ValueAnimator.ofFloat(0.0f, 1.0f);
        // Started from the render thread's looper via MSG_LASER_START; ValueAnimator needs a
        // thread with a Looper.
        mPathAnim.setDuration(1000);
        mPathAnim.setInterpolator(new DecelerateInterpolator());
        mPathAnim.addUpdateListener(animation -> mPathRatio = (float) animation.getAnimatedValue());
    }

    /**
     * Rebuilds the laser path from the given points. An empty list, or a single point with both
     * coordinates negative, leaves the path empty, which hides the dot.
     */
    public synchronized void drawLaserPan(List<PointF> points) {

        // Reset before the checks, so an early return still clears the previous path.
        mLaserPath.reset();
        try {
            if (points.size() < 1) return;
            if (points.size() == 1) {
                if (points.get(0).x < 0 && points.get(0).y < 0) return;
            }
            PointF lastPoint = null;
            ArrayList<PointF> listPoints = new ArrayList<>();
            listPoints.addAll(points);
            // The caller's list is emptied after its points are copied.
            points.clear();
            for (int i = 0; i < listPoints.size(); i++) {
                PointF point = listPoints.get(i);
                if (i == 0) {
                    mLaserPath.moveTo(point.x, point.y);
                } else {
                    // Null points are skipped and the previous point stays the anchor, but the
                    // first point must be non-null.
                    if (point == null) continue;
                    // The control point equals the segment's start, so every segment is drawn as a
                    // straight line.
                    mLaserPath.quadTo(lastPoint.x, lastPoint.y, point.x, point.y);
                }
                lastPoint = point;
            }
            listPoints.clear();
            // The length is measured once per path; the frame loop then maps the animation ratio
            // onto it.
            mPathMeasure.setPath(mLaserPath, false);
            mPathLength = mPathMeasure.getLength();
            // Posts the animation start to the render thread, which ignores it while an animation
            // is already running.
            if (drawThread != null) drawThread.laserStart();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the stroke path from normalized points at the current size on every paint,
     * smoothing it through midpoints. Example: points (0,0), (10,0), (20,10) give curves to (5,0)
     * and (15,5) controlled by the earlier points, then a final curve ending exactly at (20,10).
     */
    public void drawPen(Canvas canvas, ShapeResource shapeResource) {
        if (shapeResource != null ) {
            if (shapeResource.metaPoints != null && shapeResource.metaPoints.size() > 0) {
                if (shapeResource.fillcolor) {
                    shapeResource.mPaint.setStyle(Paint.Style.FILL);
                }
                // A penSize of 0 leaves the paint's current stroke width.
                if (shapeResource.mPaint.penSize > 0) shapeResource.mPaint.setStrokeWidth((float) (shapeResource.mPaint.penSize * width));
                if (shapeResource.linetype == 1) {
                    // The dash pattern scales with the stroke: dashRatio times the width drawn,
                    // gapRatio times the width gap. Example: a 5 px stroke gives 20 px dashes and
                    // 10 px gaps.
                    shapeResource.mPaint.setPathEffect(new DashPathEffect(new float[]{dashRatio * shapeResource.mPaint.getStrokeWidth(), gapRatio * shapeResource.mPaint.getStrokeWidth()}, 1));
                }
                // rewind empties the path and keeps its storage, since it is rebuilt on every
                // paint.
                shapeResource.mCurvePath.rewind();
                PointF lastPoint = null;
                for (int i = 0; i < shapeResource.metaPoints.size(); i++) {
                    PointF currentPoint = new PointF(shapeResource.metaPoints.get(i).x *width, shapeResource.metaPoints.get(i).y*height);
                    if (i == 0) {
                        shapeResource.mCurvePath.moveTo(currentPoint.x, currentPoint.y);
                    } else {
                        shapeResource.mCurvePath.quadTo(lastPoint.x, lastPoint.y,
                                (currentPoint.x + lastPoint.x) / 2, (currentPoint.y + lastPoint.y) / 2);
                        if (i == shapeResource.metaPoints.size() - 1) {
                            shapeResource.mCurvePath.quadTo((currentPoint.x + lastPoint.x) / 2, (currentPoint.y + lastPoint.y) / 2, currentPoint.x, currentPoint.y);
                        }
                    }
                    lastPoint = currentPoint;
                }
                canvas.drawPath(shapeResource.mCurvePath, shapeResource.mPaint);
            }
        }
    }

    /**
     * Draws the stored path as built, without rebuilding it from normalized points, and only for
     * complete shapes.
     */
    public void drawPenByPath(Canvas canvas, ShapeResource shapeResource) {
        if (shapeResource.isComplete && !shapeResource.mCurvePath.isEmpty()) {
            canvas.drawPath(shapeResource.mCurvePath, shapeResource.mPaint);
        }
    }
    /**
     * Draws one straight segment per pair of points. Each width is taken raw in pixels from
     * pressuresizes, or from pressuresList when pressuresizes is too short. Example: 4 points and
     * 3 widths give 3 segments, using widths 0, 1 and 2.
     */
    private void drawPenForPressures(Canvas canvas, ShapeResource shapeResource) {
        if (shapeResource.metaPoints.size()>0 && shapeResource.pressuresList.size()>0){
            if (shapeResource.fillcolor) {
                shapeResource.mPaint.setStyle(Paint.Style.FILL);
            }
            if (shapeResource.linetype == 1) {
                // Dashes here are a fixed 10 px on, 5 px off, not scaled by the stroke.
                shapeResource.mPaint.setPathEffect(new DashPathEffect(new float[]{10, 5}, 1));
            }
            PointF lastPoint = null;
            for (int i = 0; i < shapeResource.metaPoints.size(); i++) {
                PointF currentPoint = new PointF(shapeResource.metaPoints.get(i).x *width, shapeResource.metaPoints.get(i).y*height);
                if (i != 0) {

                    // i - 1 indexes the segment ending at point i, and the bound keeps it inside
                    // the list.
                    if (shapeResource.pressuresizes.size() > 0 && i < shapeResource.pressuresizes.size() + 1){
                        shapeResource.mPaint.setStrokeWidth(shapeResource.pressuresizes.get(i - 1));
                    } else {
                        if (shapeResource.pressuresList.size() > 0 && i < shapeResource.pressuresList.size() + 1) {
                            shapeResource.mPaint.setStrokeWidth(shapeResource.pressuresList.get(i - 1));
                        }
                    }
                    canvas.drawLine(lastPoint.x, lastPoint.y,
                            currentPoint.x, currentPoint.y, shapeResource.mPaint
                    );
                }
                lastPoint = currentPoint;
            }
        }
    }

    /**
     * Line from the normalized start to end, scaled to the current size, with the stroke width
     * derived from penSize.
     */
    private void drawLine(Canvas canvas, ShapeResource shapeResource) {
        if (shapeResource.fillcolor) {
            shapeResource.mPaint.setStyle(Paint.Style.FILL);
        }
        if (shapeResource.mPaint.penSize > 0) shapeResource.mPaint.setStrokeWidth((float) (shapeResource.mPaint.penSize * width));
        if (shapeResource.linetype == 1) {
            shapeResource.mPaint.setPathEffect(new DashPathEffect(new float[]{dashRatio * shapeResource.mPaint.getStrokeWidth(), gapRatio * shapeResource.mPaint.getStrokeWidth()}, 1));
        }
        canvas.drawLine(shapeResource.metaStartX *width, shapeResource.metaStartY *height, shapeResource.metaEndX*width, shapeResource.metaEndY*height, shapeResource.mPaint);
    }

    /**
     * The rectangle's corners are the normalized start and end points scaled to the view.
     */
    private void drawRect(Canvas canvas, ShapeResource shapeResource) {
        if (shapeResource.fillcolor) {
            shapeResource.mPaint.setStyle(Paint.Style.FILL);
        }
        if (shapeResource.mPaint.penSize > 0) shapeResource.mPaint.setStrokeWidth((float) (shapeResource.mPaint.penSize * width));
        if (shapeResource.linetype == 1) {
            shapeResource.mPaint.setPathEffect(new DashPathEffect(new float[]{dashRatio * shapeResource.mPaint.getStrokeWidth(), gapRatio * shapeResource.mPaint.getStrokeWidth()}, 1));
        }
        canvas.drawRect(shapeResource.metaStartX*width, shapeResource.metaStartY*height, shapeResource.metaEndX*width,shapeResource.metaEndY*height, shapeResource.mPaint);
    }

    /**
     * The oval fills the box between the scaled start and end points.
     */
    private void drawOval(Canvas canvas, ShapeResource shapeResource) {
        if (shapeResource.fillcolor) {
            shapeResource.mPaint.setStyle(Paint.Style.FILL);
        }
        if (shapeResource.mPaint.penSize > 0) shapeResource.mPaint.setStrokeWidth((float) (shapeResource.mPaint.penSize * width));
        if (shapeResource.linetype == 1) {
            shapeResource.mPaint.setPathEffect(new DashPathEffect(new float[]{dashRatio * shapeResource.mPaint.getStrokeWidth(), gapRatio * shapeResource.mPaint.getStrokeWidth()}, 1));
        }
        RectF rectF= new RectF(shapeResource.metaStartX*width, shapeResource.metaStartY*height, shapeResource.metaEndX*width, shapeResource.metaEndY*height);
        canvas.drawOval(rectF, shapeResource.mPaint);
    }

    /**
     * Draws the arrow as one closed outline: start, inner point, barb, tip, other barb, inner
     * point, back to start, so the shaft tapers to the start.
     */
    private void drawArrow(Canvas canvas, ShapeResource shapeResource) {
        if (shapeResource.fillcolor) {
            shapeResource.mPaint.setStyle(Paint.Style.FILL);
        }
        if (shapeResource.mPaint.penSize > 0) shapeResource.mPaint.setStrokeWidth((float) (shapeResource.mPaint.penSize * width));
        if (shapeResource.linetype == 1) {
            // Arrow dashes are twice as long as those of other shapes at the same stroke width.
            shapeResource.mPaint.setPathEffect(new DashPathEffect(new float[]{dashRatio * shapeResource.mPaint.getStrokeWidth() * 2, gapRatio * shapeResource.mPaint.getStrokeWidth() * 2}, 1));
        }
        // The angle of the end-to-start vector in pixels. Example: a left-to-right arrow gives π,
        // so the barbs land about 13.2 px behind the tip and 7.2 px to either side.
        double angle = Math.atan2((shapeResource.metaEndY - shapeResource.metaStartY)*height, (shapeResource.metaEndX - shapeResource.metaStartX)*width) + M_PI;
        //计算箭头坐标
        float px2 = (float) (shapeResource.metaEndX*width + arrowLength / 1.5 * Math.cos(angle - arrowDegrees / 2.0));
        float py2 = (float) (shapeResource.metaEndY*height + arrowLength / 1.5 * Math.sin(angle - arrowDegrees / 2.0));
        // Barbs sit arrowLength out at arrowDegrees either side; the inner points use two thirds
        // of the length and half the angle.
        float px3 = (float) (shapeResource.metaEndX*width + arrowLength * Math.cos(angle - arrowDegrees));
        float py3 = (float) (shapeResource.metaEndY*height + arrowLength * Math.sin(angle - arrowDegrees));
        float px4 = (float) (shapeResource.metaEndX*width + arrowLength * Math.cos(angle + arrowDegrees));
        float py4 = (float) (shapeResource.metaEndY*height + arrowLength * Math.sin(angle + arrowDegrees));
        float px5 = (float) (shapeResource.metaEndX*width + arrowLength / 1.5 * Math.cos(angle + arrowDegrees / 2.0));
        float py5 = (float) (shapeResource.metaEndY*height + arrowLength / 1.5 * Math.sin(angle + arrowDegrees / 2.0));
        // mCurvePath is reused as scratch space for the outline.
        shapeResource.mCurvePath.rewind();
        shapeResource.mCurvePath.moveTo(shapeResource.metaStartX*width, shapeResource.metaStartY*height);
        shapeResource.mCurvePath.lineTo(px2, py2);
        shapeResource.mCurvePath.lineTo(px3, py3);
        shapeResource.mCurvePath.lineTo(shapeResource.metaEndX*width, shapeResource.metaEndY*height);
        shapeResource.mCurvePath.lineTo(px4, py4);
        shapeResource.mCurvePath.lineTo(px5, py5);
        shapeResource.mCurvePath.lineTo(shapeResource.metaStartX*width, shapeResource.metaStartY*height);

        canvas.drawPath(shapeResource.mCurvePath, shapeResource.mPaint);
    }

    /**
     * Scales the picture to fill the box between the start and end points at the current size, and
     * writes those pixel corners back onto the resource.
     */
    public void drawBitmap(Canvas canvas, ShapeResource shapeResource) {
        if (shapeResource.topicBitmap != null) {
            int bitmapHeight = shapeResource.topicBitmap.getHeight();
            int bitmapWidth = shapeResource.topicBitmap.getWidth();
            shapeResource.mStartX = shapeResource.metaStartX *this.width;
            shapeResource.mStartY = shapeResource.metaStartY *this.height;
            shapeResource.mEndX = shapeResource.metaEndX *this.width;
            shapeResource.mEndY = shapeResource.metaEndY *this.height;
            float left, top;
            float scaleX, scaleY;
            // Example: a 200x100 bitmap in a 400x100 box gets scale 2 by 1.
            scaleX = Math.abs(shapeResource.mEndX - shapeResource.mStartX) / bitmapWidth;
            scaleY = Math.abs(shapeResource.mEndY - shapeResource.mStartY) / bitmapHeight;
            Matrix matrix = new Matrix();
            matrix.postScale(scaleX, scaleY);
            // The smaller corner is the origin, so boxes dragged in any direction still place the
            // picture correctly.
            left = shapeResource.mStartX < shapeResource.mEndX ? shapeResource.mStartX : shapeResource.mEndX;
            top = shapeResource.mStartY < shapeResource.mEndY ? shapeResource.mStartY : shapeResource.mEndY;
            matrix.postTranslate(left, top);
            canvas.drawBitmap(shapeResource.topicBitmap, matrix, shapeResource.mPaint);
        }
    }

    /**
     * Lays out the text, wrapped to the box width with 1.1 line spacing, and draws it from the
     * box's start corner.
     */
    private synchronized void drawText(Canvas canvas, ShapeResource shapeResource) {
        TextPaint textPaint = new TextPaint();
        textPaint.setColor(shapeResource.mPaint.getColor());
        // A positive fontsize is a fraction of the view width; it is also written back to the
        // shape's paint.
        if (shapeResource.fontsize>0){
            shapeResource.mPaint.setTextSize((float) (shapeResource.fontsize * width));
        }
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.LEFT);
        if (shapeResource.fontsize > 0) {
            textPaint.setTextSize((float) (shapeResource.fontsize * width));
        } else {
            // Without fontsize, the paint's size is scaled from a 660 px reference width.
            textPaint.setTextSize(resizeTextSizeFromStandard(width, shapeResource.mPaint.getTextSize(), SCREEN_STANDARD_X_RATION));
        }
        DynamicLayout textLayout = new DynamicLayout(shapeResource.text, textPaint, (int) (Math.abs(shapeResource.metaEndX - shapeResource.metaStartX) * width), Layout.Alignment.ALIGN_NORMAL, 1.1f, 0f, true);

        canvas.save();
        // The one-pixel shift moves the text down slightly inside its box.
        canvas.translate(shapeResource.metaStartX *width, shapeResource.metaStartY *height+1);
        textLayout.draw(canvas);
        canvas.restore();
    }

    //平板屏幕标准
    private static final int SCREEN_STANDARD_X_RATION = 660;

    //根据屏幕比例设置text size
    public static float resizeTextSizeFromStandard(int screenWidth, float originalTextSize, int screenWidthStandard) {
        // Proportional scaling. Example: size 20 at a 1320 px screen with a 660 px standard gives
        // 40.
        return screenWidth * originalTextSize / screenWidthStandard;
    }


    /**
     * Captures the eraser position on the touch thread, then runs the hit test on the send
     * executor so it stays ordered with draw requests.
     */
    private void delPath() {
        if (shapeMap.size()<0) return;
        final float x = mShape.getStartX();
        final float y = mShape.getStartY();
        executor.execute(() -> {
            float mErasureWidth = 30;
            // A 30 px half-size square around the touch. top holds the larger y and bottom the
            // smaller, as the comparisons in deleteRes expect.
            RectF wipeRect = new RectF(x - mErasureWidth, y + mErasureWidth, x + mErasureWidth, y - mErasureWidth);
            deleteRes(wipeRect);
        });
    }

    /**
     * Erases at most one of the local user's own shapes per call. It removes the first shape with
     * a point strictly inside the square, posts a "del" request and queues a redraw.
     */
    private synchronized void deleteRes(RectF wipeRect) {

        IteratorIsMe:
        for (Map.Entry<Integer, ShapeResource> entry : shapeMap.entrySet()) {
            ShapeResource shape = entry.getValue();
            // Other users' shapes cannot be erased.
            if (!shape.isMe) {
                continue;
            }
            List<PointF> points = null;
            // Curves are tested with their stored points list; other shapes with points that
            // PointUtils derives from them.
            if (shape.mType == Type.CURVE) {
                points = shape.points;
            } else {
                points = PointUtils.getPointForRes(shape);
            }
            for (PointF point : points) {
                if (point.x < wipeRect.right && point.x > wipeRect.left && point.y > wipeRect.bottom && point.y < wipeRect.top) {
                    // The labeled break right after this removal ends the walk of shapeMap, so the
                    // iterator is never advanced after the map changes.
                    ShapeResource shapeRes = shapeMap.remove(shape.id);
                    if (shapeRes != null) {
                        tempShapeMap.remove(shape.id);
                        // The Integer cast selects LinkedList.remove(Object) rather than removal
                        // by index.
                        shapeIds.remove((Integer) shape.id);
                        synchronized (baseCommand) {
                            baseCommand.setCType("CID_Draw_Operate_Req");
                            baseCommand.setSeqNo(System.currentTimeMillis() + "");
                            WhiteboardElementReq whiteboardElementReq = new WhiteboardElementReq();
                            whiteboardElementReq.setOperateType("del");
                            whiteboardElementReq.setElementId(shape.id);
                            //白板内容,删除自己的
                            whiteboardElementReq.setPagekey(pageKey);
                            whiteboardElementReq.setPodiumType(shapeResContainer.getPodiumType());
                            whiteboardElementReq.setPodiumKey(shapeResContainer.getPodiumKey());
                            baseCommand.setJson(whiteboardElementReq);
                            EventMsg eventMsg = new EventMsg();
                            eventMsg.setTag("sendData");
                            eventMsg.setMessage(baseCommand.toJson());
                            EventBus.getDefault().post(eventMsg);
                        }
                        sendUpdateMsg();
                        break IteratorIsMe;
                    }
                    // If the shape was already gone, the scan moves on to the next shape.
                    break;
                }
            }
        }
    }


    /**
     * Undo: pops the most recent of the local user's shape ids from shapeIds, removes that shape,
     * posts a "del" request and redraws. An empty stack does nothing except drop the shape in
     * progress.
     */
    public synchronized void setWhiteBoardReCall() {
        mShape = null;
        if (shapeIds != null && shapeIds.size()>0){
            // removeLast returns an Integer, so the map removals below match by key.
            Integer id = shapeIds.removeLast();
            shapeMap.remove(id);
            tempShapeMap.remove(id);
            // The request goes out through EventBus, not the SendDataListener.
            synchronized (baseCommand) {
                baseCommand.setCType("CID_Draw_Operate_Req");
                baseCommand.setSeqNo(System.currentTimeMillis() + "");
                WhiteboardElementReq whiteboardElementReq = new WhiteboardElementReq();
                whiteboardElementReq.setOperateType("del");
                whiteboardElementReq.setElementId(id);
                //白板内容,删除自己的
                whiteboardElementReq.setPagekey(pageKey);
                whiteboardElementReq.setPodiumType(shapeResContainer.getPodiumType());
                whiteboardElementReq.setPodiumKey(shapeResContainer.getPodiumKey());
                baseCommand.setJson(whiteboardElementReq);
                EventMsg eventMsg = new EventMsg();
                eventMsg.setTag("sendData");
                eventMsg.setMessage(baseCommand.toJson());
                EventBus.getDefault().post(eventMsg);
            }
            sendUpdateMsg();
        }
    }

    public void setDrawType(int mDrawType) {
        this.mDrawType = mDrawType;
    }

    public void clearScreen() {
        clearCanvas();
    }

    /**
     * Erases the bitmap to transparent. The collections are untouched, so the next full redraw
     * brings shapes back unless they were cleared too.
     */
    public void clearCanvas() {
        if (mDrawBitmap != null)
            mDrawBitmap.eraseColor(Color.TRANSPARENT);
        if (mCanvas != null)
            mCanvas.drawBitmap(mDrawBitmap, 0, 0, mBitmapPaint);
    }

    /**
     * With no render thread this is a no-op; otherwise a full bitmap redraw is queued.
     */
    public void sendUpdateMsg() {
        if (drawThread != null) drawThread.update();
    }

    /**
     * Without a render thread, or before its looper is ready (mReceiver), the shape is drawn at
     * once on the caller's thread.
     */
    public void drawShapeRes(ShapeResource shapeResource) {
        if (drawThread != null && drawThread.mReceiver != null) {
            // Queued behind any pending redraw, so it paints onto whatever bitmap mCanvas points
            // to when handled.
            drawThread.drawShapeRes(shapeResource);
        } else {
            drawShape(mCanvas, shapeResource);
        }
    }

    public void setSendDataListener(SendDataListener listener) {
        this.listener = listener;
    }

    /**
     * Render thread with its own looper. It drives the frame loop, full bitmap redraws,
     * single-shape paints and the laser animation. Messages with other codes are ignored.
     */
    private class DrawThread extends HandlerThread implements Handler.Callback {
        private static final int MSG_ADD = 100;
        private static final int MSG_MOVE = 101;
        private static final int MSG_DEL = 102;
        private static final int MSG_CLEAR = 103;
        private static final int MSG_UPDATE = 104;
        private static final int MSG_DRAW = 105;
        private static final int MSG_LASER_START = 106;
        private static final int MSG_LASER_END = 107;
        private static final int MSG_START = 109;
        /**
         * The frame loop reschedules itself only while this is true.
         */
        private boolean mRunning = false;
        /**
         * Null until the looper is prepared.
         */
        private Handler mReceiver;


        public DrawThread() {
            super("DrawThread");
        }

        @Override
        protected void onLooperPrepared() {
            // Created on this thread's looper so every message runs here; the first frame is
            // posted at once.
            mReceiver = new Handler(getLooper(), this);
            mRunning = true;
            mReceiver.sendEmptyMessage(MSG_START);
        }

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // A frame that arrives after quit is ignored.
                case MSG_START:
                    if (!mRunning)
                        return true;
                    // This locks the DrawThread, not the view, so the view's synchronized methods
                    // can run during a frame.
                    synchronized (this) {
                        Canvas canvas = null;
                        try {
                            // Only mRect is locked, and it is fully cleared before drawing because
                            // the view is transparent.
                            canvas = mSurface.lockCanvas(mRect);
                            if (clearPaint == null) {
                                clearPaint = new Paint();
                                clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                            }
                            canvas.drawPaint(clearPaint);
                            updateCanvas(canvas);
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            // The canvas is posted even when drawing threw, so the surface is not
                            // left locked.
                            if (mSurface != null && canvas != null) {
                                try {
                                    mSurface.unlockCanvasAndPost(canvas);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // Schedules the next frame 100 ms later: about ten frames a second, less
                        // the drawing time.
                        if (mRunning) {
                            mReceiver.sendEmptyMessageDelayed(MSG_START, 100);
                        }
                    }
                    break;
                case MSG_UPDATE:
                    // mCanvas is read when the message is handled, so a redraw queued before a
                    // page switch paints the new page.
                    updateBitmap(mCanvas);
                    break;
                case MSG_DRAW:
                    drawShape(mCanvas, (ShapeResource) msg.obj);
                    break;
                case MSG_LASER_START:
                    // A new laser path during a running animation keeps the current progress.
                    if (!mPathAnim.isStarted() && !mPathAnim.isRunning()) mPathAnim.start();
                    break;
                case MSG_LASER_END:
                    // end() jumps the animator to its final value, leaving the dot at the end of
                    // the path.
                    mPathAnim.end();
                    break;
            }
            return true;
        }

        @Override
        public boolean quit() {
            // mRunning is cleared and pending messages are dropped before the looper stops. This
            // keeps a queued MSG_START from locking a Surface that onSurfaceTextureDestroyed is
            // about to release. A surface that goes before the looper is prepared has none queued
            // (mReceiver is still null).
            mRunning = false;
            if (mReceiver != null) mReceiver.removeCallbacksAndMessages(null);
            return super.quit();
        }

        /**
         * Unlike quit, this leaves mRunning and queued messages as they are;
         * onSurfaceTextureDestroyed calls quit.
         */
        @Override
        public boolean quitSafely() {
            return super.quitSafely();
        }

        /**
         * Redraw requests before the looper is ready are dropped.
         */
        public void update() {
            if (mReceiver == null) return;
            mReceiver.sendEmptyMessage(MSG_UPDATE);
        }

        /**
         * Message.obtain takes a pooled message. The caller has already checked that mReceiver is
         * set.
         */
        public void drawShapeRes(ShapeResource shapeResource) {
            Message msg = Message.obtain();
            msg.what = MSG_DRAW;
            msg.obj = shapeResource;
            mReceiver.sendMessage(msg);
        }

        /**
         * Needs a prepared looper (mReceiver set).
         */
        public void laserStart() {
            mReceiver.sendEmptyMessage(MSG_LASER_START);
        }

        /**
         * Needs a prepared looper; ending the animation pins the dot at the path's end.
         */
        public void laserEnd() {
            mReceiver.sendEmptyMessage(MSG_LASER_END);
        }
    }

}
