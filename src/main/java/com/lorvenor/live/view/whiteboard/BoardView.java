/*
 * Renders a whiteboard layer and turns the local user's touch gestures into shapes and network
 * commands. The host supplies per-page state through setShapeMap (shared shape map, id list,
 * buffer canvas and its bitmap) and a BaseCommand through setBaseCommand; both must be set before
 * drawing, touching or sending. Each gesture builds a ShapeResource and shows it live through a
 * DrawShape. Its points are sent in stages on a background executor as EventBus "sendData"
 * messages, and on release the shape is painted into the buffer. onDraw layers the buffer, the
 * live shape, the shapes given to updateCurrentShape and an animated laser dot whose path
 * drawLaserPan builds.
 */
package com.lorvenor.live.view.whiteboard;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.DynamicLayout;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.lorvenor.beidou_android.R;
import com.lorvenor.beidou_android.utils.LogUtils;
import com.lorvenor.beidou_android.utils.StringUtils;
import com.lorvenor.live.utils.ColorUtils;
import com.lorvenor.live.utils.PointUtils;
import com.lorvenor.live.view.whiteboard.shape.CurveShape;
import com.lorvenor.live.view.whiteboard.shape.DrawShape;
import com.lorvenor.live.view.whiteboard.shape.EditViewShape;
import com.lorvenor.live.view.whiteboard.shape.LineShape;
import com.lorvenor.live.view.whiteboard.shape.OvalShape;
import com.lorvenor.live.view.whiteboard.shape.RectShape;
import com.lorvenor.live.view.whiteboard.shape.ShapeResource;
import com.lorvenor.live.view.whiteboard.shape.WipeShape;
import com.lorvenor.live.view.whiteboard.shape.WritablePaint;
import com.lorvenor.socket.command.base.BaseCommand;
import com.lorvenor.socket.command.bean.SendElement;
import com.lorvenor.socket.command.req.WhiteboardElementReq;
import com.lorvenor.socket.common.EventMsg;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;

/**
 * 用于白板处理线条的自定义 View
 * 主要功能: 线条绘制, 画笔类型选择, 橡皮擦, 画笔和擦除命令的封装, 屏幕分辨率的适配
 */
@Deprecated
public class BoardView extends View {
    private final String TAG = "BoardView";
    public static final int DRAW_TYPE_CELL = 99;//橡皮
    public static final int DRAW_TYPE_PEN = 100;//笔
    public static final int DRAW_TYPE_RECT = 101;//矩形
    public static final int DRAW_TYPE_OVAL = 102;//椭圆
    public static final int DRAW_TYPE_LINE = 103;//直线
    public static final int DRAW_TYPE_TEXT = 104;//文本
    public static final int DRAW_TYPE_WIPE = 105;//擦除
    /**
     * Shared request envelope; every send fills and serializes it while holding its monitor, so
     * two tasks never mix fields inside one request.
     */
    private BaseCommand baseCommand;
    private int mDrawType = DRAW_TYPE_PEN; // 画笔类型,默认为曲线
    private Canvas mCanvas;//画布
    private Paint mPaint; //提供总黑板截图的画笔
    private Bitmap mDrawBitmap; //总黑板的截图
    private DrawShape mShape; // 画图类
    private int width;//控件的宽
    private int height;//控件的高
    private boolean isOwnDraw = false;//是否画笔打开
    /**
     * Last element id handed out; ACTION_DOWN pre-increments it, so after setElementId(7) the next
     * stroke gets id 8.
     */
    private int resNum = 0;//每种图形都含有自身的编号,每次数量增加1
    /**
     * Runs sendDraw tasks and wipe hit tests off the UI thread; a cached pool may run several
     * tasks at once, so their messages can be posted in any order.
     */
    private ExecutorService executor = Executors.newCachedThreadPool();
    private String pageKey = "";//哪一页
    /**
     * path 和 比率 和 动画
     */
    Path mLaserPath;
    private ValueAnimator mPathAnim;
    /**
     * Fraction of the laser path the dot has covered; the animator moves it from 0 to 1 and onDraw
     * multiplies it by mPathLength.
     */
    private float mPathRatio = 20.0f;
    private PathMeasure mPathMeasure;
    private Paint mLaserPaint;
    private Bitmap dotBitmap;

    /**
     * 动画运行时间
     */
    private static final int ANIM_RUNNING_TIME = 1000;
    /**
     * 点的半径
     */
    private int mPointRadius = 20;
    /**
     * 轨迹长度
     */
    private float mPathLength = 0.0f;
    /**
     * 坐标数据
     */
    private float[] mPos = new float[2];

    /**
     * Points of the current gesture not yet sent; pen strokes flush it every five points, and the
     * two-point shapes refill it with start and current point on each move.
     */
    public ArrayList<Float[]> points = new ArrayList<>();
    long lastTimestamp = 0;
    /**
     * Stage sent with each draw request: 1 first batch, 2 later batches, 3 last batch, 0 for a
     * gesture whose only request is the release one.
     */
    int operateFlag = 1;
    EventMsg msg = new EventMsg();
    /**
     * Encoded form of points relative to width and height; sendDraw reads it at the moment it is
     * called.
     */
    String pointStr = "";
    private WritablePaint currentPaint;
    /**
     * 在未画完之前要画笔列表
     */
    ConcurrentHashMap<Integer, ShapeResource> tempShapeMap;
    /**
     * Resource of the gesture in progress; set on ACTION_DOWN and read by later move and up events
     * and by drawLast.
     */
    ShapeResource resource;
    /**
     * Per-page id list owned by the host; ACTION_DOWN appends each non-wipe id in creation order.
     */
    private LinkedList<Integer> shapeIds;

    public BoardView(Context context) {
        this(context, null);
    }

    public BoardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BoardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint = new Paint(Paint.DITHER_FLAG);
        dotBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.img_laser);
        initLaserPan();
    }

    /**
     * 初始化激光笔
     */
    private void initLaserPan() {
        mPathMeasure = new PathMeasure();

        mLaserPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mLaserPaint.setStyle(Paint.Style.FILL);
        mLaserPaint.setStrokeWidth(5f);
        mLaserPaint.setColor(Color.RED);

        mLaserPath = new Path();

        // The dot runs along the whole path once per drawLaserPan call over 1000 ms, slowing near
        // the end; each frame invalidates so onDraw samples the new position.
        mPathAnim = ValueAnimator.ofFloat(0, 1f);
        mPathAnim.setDuration(ANIM_RUNNING_TIME);
        mPathAnim.setInterpolator(new DecelerateInterpolator());
        mPathAnim.addUpdateListener(animation -> {
            mPathRatio = (float) animation.getAnimatedValue();
            invalidate();
        });
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The measured size bounds touch clamping and is the reference for point encoding and text
        // scaling; setLayout overrides it until the next layout pass.
        width = getMeasuredWidth();
        height = getMeasuredHeight();
    }

    public void setLayout(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * 添加图形容器
     *
     * @param shapeMap
     */
    public void setShapeMap(
            String pageKey,
            ConcurrentHashMap<Integer, ShapeResource> shapeMap,
            LinkedList<Integer> shapeIds,
            Canvas mCanvas,
            Bitmap mDrawBitmap) {
        // Switching pages: later touches, wipes and updateBitmap all work on these containers and
        // this buffer.
        this.pageKey = pageKey;
        this.shapeMap = shapeMap;
        this.shapeIds = shapeIds;
        this.mCanvas = mCanvas;
        this.mDrawBitmap = mDrawBitmap;
        // changeShape drops any shape still in progress so it is not drawn over the new page.
        changeShape();
        // invalidate is posted so the redraw runs on the UI thread even when the caller is on
        // another thread.
        post(() -> invalidate());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // mDrawBitmap comes from setShapeMap, which must have run before the first draw; the
        // buffer goes first, then the live shape, remote shapes and the laser dot on top.
        canvas.drawBitmap(mDrawBitmap, 0, 0, mPaint);
        if (mShape != null) {
            mShape.draw(canvas);
        }
        if (tempShapeMap != null && tempShapeMap.size() > 0) {
            drawTempShape(canvas);
        }
        LogUtils.d("laser", "" + mPathLength);
        synchronized (this) {   // drawLaserPan rebuilds the path on its caller's thread
            if (!mLaserPath.isEmpty()) {
                // Distance along the path is ratio times length; ratio 0.5 on a 300-px path puts
                // the dot 150 px from the first point, drawn with its top-left corner there.
                mPathMeasure.getPosTan(mPathRatio * mPathLength, mPos, null);
                canvas.drawBitmap(dotBitmap, mPos[0], mPos[1], mLaserPaint);
            }
        }
    }

    public void setElementId(int resNum) {
        this.resNum = resNum;
    }

    public int getElementId() {
        return resNum;
    }

    /**
     * Per-page map of committed shapes by id, owned by the host; touch events add to it on the UI
     * thread and deleteRes removes from it on the executor.
     */
    private ConcurrentHashMap<Integer, ShapeResource> shapeMap;

    /**
     * Entries with operateFlag 3 are finished and get removed instead of drawn; removing during
     * iteration is allowed because ConcurrentHashMap iterators are weakly consistent.
     */
    private void drawTempShape(Canvas canvas) {
        Iterator<Map.Entry<Integer, ShapeResource>> tempIt = tempShapeMap.entrySet().iterator();
        while (tempIt.hasNext()) {
            ShapeResource tempValue = tempIt.next().getValue();
            if (tempValue.operateFlag == 3) {
                tempShapeMap.remove(tempValue.id);
            } else {
                drawShape(canvas, tempValue);
            }
        }
    }

    /**
     * The map is kept by reference, so later changes by the caller show on the next redraw;
     * tempShapeMap stays null until this is called.
     */
    public void updateCurrentShape(ConcurrentHashMap<Integer, ShapeResource> tempShapeMap) {
        this.tempShapeMap = tempShapeMap;
        post(() -> invalidate());
    }

    /**
     * 在画布上绘制当前图形
     *
     * @param canvas
     * @param shape
     */
    public void drawShape(Canvas canvas, ShapeResource shape) {
        if (shape == null) {
            return;
        }
        // Dispatches by mType; wipe, eraser and any other type draw nothing.
        if (shape.mType == DRAW_TYPE_PEN) {

            // Pressures are used only with exactly one width per segment, e.g. 5 points with 4
            // pressures; otherwise the stroke is drawn with a single width.
            if (shape.pressuresList.size() > 0 && shape.points.size() - 1 == shape.pressuresList.size()) {
                drawPenForPressures(canvas, shape);
            } else {
                drawPen(canvas, shape);
            }
        } else if (shape.mType == DRAW_TYPE_RECT) {
            drawRect(canvas, shape);
        } else if (shape.mType == DRAW_TYPE_OVAL) {
            drawOval(canvas, shape);
        } else if (shape.mType == DRAW_TYPE_LINE) {
            drawLine(canvas, shape);
        } else if (shape.mType == DRAW_TYPE_TEXT) {
            drawText(canvas, shape);
        }
        invalidate();
    }

    public void setIsOwnDraw(boolean isOwnDraw) {
        this.isOwnDraw = isOwnDraw;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only events with pointer index 0 pass; as getAction is not masked, pointer-down and
        // pointer-up actions fall to the default branch and are refused.
        if (event.getActionIndex() != 0) {
            return false;
        }
        // Touches are ignored unless setIsOwnDraw(true) was called, and the eraser type never
        // draws.
        if (!isOwnDraw) {
            return false;
        }
        if (mDrawType == DRAW_TYPE_CELL) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        // Coordinates are clamped to [0, width] x [0, height] before they are stored or passed to
        // encodePointList with the same bounds.
        if (x > width) {
            x = width;
        }
        if (y > height) {
            y = height;
        }
        if (x < 0) {
            x = 0;
        }
        if (y < 0) y = 0;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                LogUtils.d("ACTION", "ACTION_DOWN");
                points.clear();//每次按下先清空重新统计
                pointStr = "";
                operateFlag = 1;//改为绘制状态
                resource = new ShapeResource();
                resource.mStartX = x;
                resource.mStartY = y;
                resource.points.add(new PointF(x, y));
                resource.mType = mDrawType;
                resource.id = ++resNum;
                resource.isMe = true;
                // A wipe is no shape of its own: it only erases.
                if (mDrawType != DRAW_TYPE_WIPE) {
                    shapeMap.put(resource.id, resource);
                    shapeIds.add(resource.id);
                }
                points.add(new Float[]{x, y});
                switch (mDrawType) {
                    case DRAW_TYPE_PEN://绘制路径
                        lastTimestamp = System.currentTimeMillis();
                        mShape = new CurveShape();
                        break;
                    case DRAW_TYPE_RECT:
                        mShape = new RectShape();
                        break;
                    case DRAW_TYPE_OVAL:
                        mShape = new OvalShape();
                        break;
                    case DRAW_TYPE_LINE:
                        mShape = new LineShape();
                        break;
                    case DRAW_TYPE_TEXT:
                        mShape = new EditViewShape();
                        break;
                    case DRAW_TYPE_WIPE:
                        mShape = new WipeShape();
                        break;
                }
                mShape.touchDown(x, y); // 按下时起始点
                break;
            case MotionEvent.ACTION_MOVE:
                LogUtils.d("ACTION", "ACTION_MOVE");
                if (mShape == null) {
                    return true;
                }
                // Pen points batch in fives: the down point plus four moves gives the first send
                // with flag 1, and each further five moves sends another batch with flag 2.
                if (mDrawType == DRAW_TYPE_PEN) {
                    points.add(new Float[]{x, y});
                    resource.points.add(new PointF(x, y));
                    if (points.size() == 5) {
                        pointStr = PointUtils.encodePointList(points, width, height);
                        sendDraw(resource, operateFlag, mShape.getPaint().mColor, (int) mShape.getPaint().mWidth, pageKey);
                        points.clear();
                        if (operateFlag == 1) operateFlag = 2;
                    }
                } else if (mDrawType == DRAW_TYPE_WIPE) {
                    // Wipe moves are not tracked; the erase happens on release.
                    return true;
                } else if (mDrawType == DRAW_TYPE_RECT || mDrawType == DRAW_TYPE_OVAL || mDrawType == DRAW_TYPE_LINE) {
                    points.clear();
                    points.add(new Float[]{resource.mStartX, resource.mStartY});
                    points.add(new Float[]{x, y});
                    pointStr = PointUtils.encodePointList(points, width, height);
                    sendDraw(resource, operateFlag, mShape.getPaint().mColor, (int) mShape.getPaint().mWidth, pageKey);
                    if (operateFlag == 1) operateFlag = 2;
                }
                // Text has no branch above: it only updates the end point and the live shape.
                resource.mEndX = x;
                resource.mEndY = y;
                mShape.touchMove(x, y);
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                LogUtils.d("ACTION", "ACTION_UP");
                if (mShape == null) {
                    return true;
                }
                resource.points.add(new PointF(x, y));
                resource.mEndX = x;
                resource.mEndY = y;
                resource.mPaint = mShape.getPaint();
                mShape.touchUp(x, y);
                // Flag 1 still set means nothing was sent during the gesture, such as a tap or a
                // pen stroke with fewer than four moves, so the release goes out with 0; otherwise
                // it closes the series with 3.
                if (operateFlag == 1) {
                    operateFlag = 0;
                } else {
                    operateFlag = 3;
                }
                // A wipe leaves here without being stored or sent; delPath looks for a shape to
                // erase around its start point.
                if (mShape instanceof WipeShape) {
                    delPath();
                    return true;
                } else if (mShape instanceof CurveShape) {
                    // The release point joins the unsent pen points, so the last message carries
                    // up to five points.
                    points.add(new Float[]{x, y});
                    pointStr = PointUtils.encodePointList(points, width, height);
                    points.clear();
                    mShape.touchMove(x, y);//为绘制路径添加 path
                    resource.mCurvePath = ((CurveShape) mShape).getPath();
                } else if (mShape instanceof LineShape) {
                    points.clear();
                    points.add(new Float[]{resource.mStartX, resource.mStartY});
                    points.add(new Float[]{x, y});
                    pointStr = PointUtils.encodePointList(points, width, height);
                } else if (mShape instanceof OvalShape) {
                    points.clear();
                    points.add(new Float[]{resource.mStartX, resource.mStartY});
                    points.add(new Float[]{x, y});
                    pointStr = PointUtils.encodePointList(points, width, height);
                } else if (mShape instanceof RectShape) {
                    points.clear();
                    points.add(new Float[]{resource.mStartX, resource.mStartY});
                    points.add(new Float[]{x, y});
                    pointStr = PointUtils.encodePointList(points, width, height);
                }
                shapeMap.put(resource.id, resource);
                sendDraw(resource, operateFlag, mShape.getPaint().mColor, (int) mShape.getPaint().mWidth, pageKey);
                mShape.draw(mCanvas); // 将图形画在缓冲画布上
                invalidate();
                // changeShape clears mShape, so later move and up events return early until the
                // next down.
                changeShape();
                break;
            default:
                return false;
        }
        return true;
    }

    /**
     * Ends a gesture that has already sent batches (flag 2): commits the live shape to the buffer,
     * sends the remaining points with flag 3 and clears mShape. Gestures still at flag 1 or
     * already released are left alone; flag 3 on the resource also lets drawTempShape drop it if
     * the same resource is in tempShapeMap.
     */
    public void drawLast() {
        if (operateFlag == 2 && shapeMap != null && mShape != null && mShape.getPaint() != null && shapeIds != null) {
            operateFlag = 3;
            resource.operateFlag = 3;
            mShape.draw(mCanvas); // 将图形画在缓冲画布上
            pointStr = PointUtils.encodePointList(points, width, height);
            points.clear();
            sendDraw(resource, operateFlag, mShape.getPaint().mColor, (int) mShape.getPaint().mWidth, pageKey);
            invalidate();
            changeShape();
        }
    }

    public void sendDraw(
            ShapeResource resource,
            int operateFlag,
            int color,
            int penWidth,
            String pageKey) {
        // Wipes never go out as draw requests; erasing is sent as a del request from deleteRes.
        if (DRAW_TYPE_WIPE == resource.mType) return;
        // The task takes pointStr as it is now, and fills the shared baseCommand under its lock when
        // it runs on the executor. baseCommand must be set through setBaseCommand before the first
        // stroke.
        final String pts = pointStr;
        executor.execute(() -> {
            synchronized (baseCommand) {
                baseCommand.setCType("CID_Draw_Operate_Req");
                baseCommand.setSeqNo(System.currentTimeMillis() + "");
                SendElement sendElement = new SendElement();
                sendElement.setColor(ColorUtils.toHexEncoding(color));
                sendElement.setPen(penWidth);
                sendElement.setPoints(pts);
                // Types not listed below, such as text, keep the default "pen".
                String eleType = "pen";
                switch (resource.mType) {
                    case DRAW_TYPE_PEN:
                        eleType = "pen";
                        break;
                    case DRAW_TYPE_RECT:
                        eleType = "rect";
                        break;
                    case DRAW_TYPE_OVAL:
                        eleType = "oval";
                        break;
                    case DRAW_TYPE_LINE:
                        eleType = "line";
                        break;
                }
                sendElement.setType(eleType);
                WhiteboardElementReq req = new WhiteboardElementReq();
                req.setOperateType("add");
                req.setOperateFlag(operateFlag);
                req.setElementId(resource.id);
                req.setElement(sendElement);
                req.setPagekey(pageKey);
                baseCommand.setJson(req);
                // The resource keeps the sequence number of its latest request. Each send posts a
                // message of its own, as the bus may hand it on after the next send.
                resource.reqNo = baseCommand.getSeqNo();
                EventMsg msg = new EventMsg();
                msg.setTag("sendData");
                msg.setMessage(baseCommand.toJson());
                LogUtils.d("sendDraw", msg.getMessage());
                EventBus.getDefault().post(msg);
            }
        });
    }

    /**
     * 激光笔轨迹点缓存
     */
    ArrayList<PointF> laserList = new ArrayList<>();

    /**
     * 绘制激光笔轨迹
     */
    public synchronized void drawLaserPan(List<PointF> laserPoints) {
        // The path is reset before the checks, so an empty list, or one point with both
        // coordinates negative, leaves it empty and onDraw stops drawing the dot.
        mLaserPath.reset();
        if (laserPoints.size() < 1) {
            return;
        }
        if (laserPoints.size() == 1 && laserPoints.get(0).x < 0 && laserPoints.get(0).y < 0) {//隐藏激光
            return;
        }
        laserList.addAll(laserPoints);
        // The caller's list is emptied after its points are copied, so it must be mutable.
        laserPoints.clear();
        float x = 0;
        float y = 0;
        RectF mLastCacheRect = new RectF();
        // Each point after the first adds a quadratic curve with the previous point as control and
        // the midpoint as end, the same smoothing drawPen uses.
        for (int i = 0; i < laserList.size(); i++) {
            float mCurX = laserList.get(i).x;
            float mCurY = laserList.get(i).y;
            if (i == 0) {
                x = laserList.get(i).x;
                y = laserList.get(i).y;
                mLaserPath.moveTo(x, y);
            } else {
                final float previousX = x;
                final float previousY = y;

                final int width = (int) mLaserPaint.getStrokeWidth();
                mLastCacheRect.set(previousX - width, previousY - width, previousX + width, previousY + width);
                final float cX = (mCurX + previousX) / 2;
                final float cY = (mCurY + previousY) / 2;
                mLaserPath.quadTo(previousX, previousY, cX, cY);
                x = mCurX;
                y = mCurY;
                mLastCacheRect.union(cX - width, cY - width, cX + width, cY + width);
            }
        }
        laserList.clear();
        // Length is measured once per path with forceClosed false; the animator start is posted
        // because ValueAnimator.start needs a Looper thread.
        mPathMeasure.setPath(mLaserPath, false);
        mPathLength = mPathMeasure.getLength();
        post(() -> mPathAnim.start());
    }

    /**
     * 画笔笔画
     *
     * @param canvas
     * @param shape
     */
    public void drawPen(Canvas canvas, ShapeResource shape) {
        // The path is rebuilt from points on each call; (0,0),(10,0),(20,10) gives moveTo(0,0),
        // quadTo(0,0,5,0), quadTo(10,0,15,5), so it ends at the last midpoint.
        if (shape.points.size() > 0) {
            shape.mCurvePath.reset();
            PointF cur = null, last = null;
            for (int i = 0; i < shape.points.size(); i++) {
                cur = shape.points.get(i);
                if (i == 0) {
                    shape.mCurvePath.moveTo(cur.x, cur.y);
                } else if (cur != null && last != null) {
                    shape.mCurvePath.quadTo(last.x, last.y, (cur.x + last.x) / 2, (cur.y + last.y) / 2);
                }
                last = cur;
            }
            canvas.drawPath(shape.mCurvePath, shape.mPaint);
        }
    }

    /**
     * Draws each segment as a straight line; with points p0..p3 and widths w0..w2, segment p0–p1
     * uses w0 and p2–p3 uses w2. The shape's own paint is changed and keeps the last width.
     */
    private void drawPenForPressures(Canvas canvas, ShapeResource shape) {
        if (shape.points.size() > 0 && shape.pressuresList.size() > 0) {
            PointF cur = null, last = null;// 初始化上一个点。
            for (int i = 0; i < shape.points.size(); ++i) {
                cur = shape.points.get(i);
                if (i != 0) {
                    if (cur == null) {
                        continue;
                    }
                    if (i < shape.pressuresList.size() + 1) {
                        shape.mPaint.setStrokeWidth(shape.pressuresList.get(i - 1));
                    }
                    canvas.drawLine(last.x, last.y, cur.x, cur.y, shape.mPaint);// 画当前点和上一个点之间的线。
                }
                last = cur;
            }
        }
    }

    /**
     * 画直线
     *
     * @param canvas
     * @param shape
     */
    private void drawLine(Canvas canvas, ShapeResource shape) {
        canvas.drawLine(shape.mStartX, shape.mStartY, shape.mEndX, shape.mEndY, shape.mPaint);
    }

    /**
     * 画矩形
     *
     * @param canvas
     * @param shape
     */
    private void drawRect(Canvas canvas, ShapeResource shape) {
        canvas.drawRect(shape.mStartX, shape.mStartY, shape.mEndX, shape.mEndY, shape.mPaint);
    }

    /**
     * 画椭圆
     *
     * @param canvas
     * @param shape
     */
    private void drawOval(Canvas canvas, ShapeResource shape) {
        canvas.drawOval(new RectF(shape.mStartX, shape.mStartY, shape.mEndX, shape.mEndY), shape.mPaint);
    }

    /**
     * 增加文字按类型
     */
    private void drawText(Canvas canvas, ShapeResource shape) {
        // Text size is scaled from a 630-px-wide reference to the view width; the wrap width is
        // the shape's horizontal extent, and the canvas is translated so the layout starts at the
        // start point.
        if (StringUtils.isNotEmpty(shape.text)) {
            final TextPaint tPaint = new TextPaint();
            tPaint.setColor(shape.mPaint.getColor());
            tPaint.setAntiAlias(true);
            tPaint.setTextAlign(Paint.Align.LEFT);
            tPaint.setTextSize(resizeTextSizeFromStandard(width, shape.mPaint.getTextSize(), 630));
            final DynamicLayout layout = new DynamicLayout(shape.text, tPaint, (int) (shape.mEndX - shape.mStartX),
                    Layout.Alignment.ALIGN_NORMAL, 1.0f, 0, true);
            canvas.save();
            canvas.translate(shape.mStartX, shape.mStartY);
            layout.draw(canvas);
            canvas.restore();
        }
    }

    private void delPath() {
        if (shapeMap.size() < 0) {
            return;
        }
        final float mStartX = mShape.getStartX();
        final float mStartY = mShape.getStartY();
        executor.execute(() -> {
            float wipeRectWidth = 30;
            // The rect is built with top below bottom: a start of (100,100) gives left 70, top
            // 130, right 130, bottom 70, and deleteRes tests y between bottom and top to match.
            RectF wipeRect = new RectF(mStartX - wipeRectWidth, mStartY + wipeRectWidth, mStartX + wipeRectWidth, mStartY - wipeRectWidth);
            deleteRes(wipeRect);
        });
    }

    /**
     * 删除第一个落在擦除区域内的自己的图形
     */
    private void deleteRes(RectF rectf) {
        // Runs on the executor. Only shapes drawn by this user count; pen shapes are tested by
        // their stroke points, other types by the points PointUtils.getPointForRes returns, and
        // all bounds are exclusive.
        Iterator<Map.Entry<Integer, ShapeResource>> it = shapeMap.entrySet().iterator();
        while (it.hasNext()) {
            ShapeResource shape = it.next().getValue();
            if (!shape.isMe) continue;
            List<PointF> points = shape.mType == DRAW_TYPE_PEN ? shape.points : PointUtils.getPointForRes(shape);
            for (PointF point : points) {
                if (point.x < rectf.right && point.x > rectf.left && point.y > rectf.bottom && point.y < rectf.top) {
                    // A null return means the shape is already gone, so the point loop stops and
                    // the search goes on with the next shape; otherwise one del request is sent
                    // and the method returns, so one wipe erases at most one shape.
                    if (shapeMap.remove(shape.id) != null) { //判断返回是否为空
                        tempShapeMap.remove(shape.id);
                        synchronized (baseCommand) {
                            baseCommand.setCType("CID_Draw_Operate_Req");
                            baseCommand.setSeqNo(System.currentTimeMillis() + "");
                            WhiteboardElementReq req = new WhiteboardElementReq();
                            req.setOperateType("del");
                            req.setElementId(shape.id);
                            req.setPagekey(pageKey);
                            baseCommand.setJson(req);
                            EventMsg msg = new EventMsg();
                            msg.setTag("sendData");
                            msg.setMessage(baseCommand.toJson());
                            EventBus.getDefault().post(msg);//发送到服务器
                        }
                        // The buffer is rebuilt on the UI thread from the shapes that remain.
                        post(() -> updateBitmap());
                        return;
                    }
                    break;
                }
            }
        }
    }

    /**
     * Linear scaling: size 20 designed for 630 px becomes 40 at 1260 px; the arithmetic is float,
     * so a zero standard width gives infinity, not an exception.
     */
    public static float resizeTextSizeFromStandard(int currentScreenWidth, float originTextSize, int standardScreenWidth) {
        return originTextSize * currentScreenWidth / standardScreenWidth;
    }

    public void setDrawType(int drawType) {
        this.mDrawType = drawType;
    }

    /**
     * 每删除一个图形,重新绘制当前图形
     */
    public void updateBitmap() {
        // Repaints every shape left in shapeMap in map iteration order, which need not be creation
        // order.
        clearCanvas();
        for (Map.Entry<Integer, ShapeResource> shape : shapeMap.entrySet()) {
            drawShape(mCanvas, shape.getValue());
        }
        invalidate();
    }

    private void clearCanvas() {
        if (mDrawBitmap != null) {
            // eraseColor(0) makes every pixel transparent.
            mDrawBitmap.eraseColor(0);
        }
        if (mCanvas != null) {
            mCanvas.drawBitmap(mDrawBitmap, 0, 0, mPaint);
        }
    }

    /**
     * Clears the buffer and pending remote shapes and drops the live shape; shapeMap and shapeIds
     * keep their entries, so a later updateBitmap paints them again.
     */
    public void clearScreen() {
        clearCanvas();
        if (tempShapeMap != null) tempShapeMap.clear();
        changeShape();
        invalidate();
    }

    /**
     * Keeps the dropped shape's paint in currentPaint; with mShape null, onDraw shows only the
     * buffer for that shape.
     */
    public void changeShape() {
        if (mShape != null) {
            currentPaint = mShape.getPaint();
        }
        mShape = null;
    }

    public void updateView() {
        post(() -> invalidate());
    }

    /**
     * Must be called before the first send or wipe, since both lock on this object.
     */
    public void setBaseCommand(BaseCommand baseCommand) {
        this.baseCommand = baseCommand;
    }
}
