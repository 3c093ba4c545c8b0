/*
 * Converts between the whiteboard's text point format and on-screen coordinates, and samples
 * points along shape outlines. Points travel as "x,y" pairs joined by "|", and most parsers
 * multiply x by a width and y by a height, so the coordinates in the text are relative to that
 * size, and encodePointList divides them back. initShapeResPoints fills a ShapeResource's raw and
 * scaled coordinates, and getPointForRes later reads the scaled start and end fields to build
 * outline points spaced by skip. Parsers differ on bad input: some catch the exception and keep
 * the points read so far, others let it propagate.
 */
package com.lorvenor.live.utils;

import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;

import com.lorvenor.beidou_android.utils.StringUtils;
import com.lorvenor.live.view.whiteboard.shape.ShapeResource;
import com.lorvenor.live.view.whiteboard.shape.Type;

import java.util.ArrayList;

public class PointUtils {

    /**
     * Spacing in pixels between sampled points in the oval, rectangle and line outline builders.
     */
    private static int skip = 5;

    /**
     * 解析绘制点
     *
     * @param pointsStr
     * @param mWidth
     * @param mHeight
     * @return
     */
    public static Point[] parsePoint(String pointsStr, int mWidth, int mHeight) {
        // Null or empty input gives null, not an empty array. Each point's fractions are scaled
        // and truncated to int: "0.5,0.25" at 1440x810 gives (720, 202). Nothing is caught, so a
        // malformed entry throws.
        if (pointsStr != null && !"".equals(pointsStr)) {
            String[] regionalStr = pointsStr.split("\\|");
            Point[] points = new Point[regionalStr.length];
            for (int i = 0; i < regionalStr.length; i++) {
                String[] singleStr = regionalStr[i].split(",");
                int pointWidth = (int) (Double.parseDouble(singleStr[0]) * mWidth);
                int pointHeight = (int) (Double.parseDouble(singleStr[1]) * mHeight);
                points[i] = new Point(pointWidth, pointHeight);
            }
            return points;
        }
        return null;
    }

    /**
     * 解析绘制点
     * ArrayList resultPoint
     */
    public static ArrayList<PointF> parsePointForList(String pointsStr, int mWidth, int mHeight) {

        // Returns an empty list for empty input. The parse sits inside the try, so a malformed
        // entry stops it and the points already added are kept; "0.5,0.5|bad" gives just one
        // point.
        ArrayList<PointF> resultPoint = new ArrayList<>();
        try {
            if (!StringUtils.isEmpty(pointsStr)) {
                String[] regionalStr = pointsStr.split("\\|");

                for (int i = 0; i < regionalStr.length; i++) {
                    String[] singleStr = regionalStr[i].split(",");
                    float pointWidth = (float) (Double.parseDouble(singleStr[0]) * mWidth);
                    float pointHeight = (float) (Double.parseDouble(singleStr[1]) * mHeight);
                    resultPoint.add(new PointF(pointWidth, pointHeight));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultPoint;
    }

    /**
     * 解析offset
     *
     * @param offsetStr
     * @return
     */
    public static PointF parseOffsetPoint(String offsetStr, int mWidth, int mHeight) {
        // Scales a single "x,y" pair the same way as the point parsers; empty input gives (0,0)
        // and a malformed pair throws.
        PointF offSetPoint = null;
        if (StringUtils.isNotEmpty(offsetStr)) {
            String[] pointStr = offsetStr.split(",");
            float pointWidth = (float) (Double.parseDouble(pointStr[0]) * mWidth);
            float pointHeight = (float) (Double.parseDouble(pointStr[1]) * mHeight);

            offSetPoint = new PointF(pointWidth, pointHeight);
        } else {
            offSetPoint = new PointF(0, 0);
        }
        return offSetPoint;
    }

    /**
     * 解析原始点
     *
     * @param metaStr
     * @return
     */
    public static ArrayList<PointF> parseMetaPointList(String metaStr) {
        // Reads coordinates as given, without scaling; a malformed entry ends parsing and keeps
        // the earlier points.
        ArrayList<PointF> list = new ArrayList<PointF>();
        if (metaStr != null && !"".equals(metaStr)) {
            try {
                String[] points = metaStr.split("\\|");
                for (int i = 0; i < points.length; i++) {
                    String[] pointStr = points[i].split(",");
                    PointF nodePoint = new PointF(Float.parseFloat(pointStr[0]), Float.parseFloat(pointStr[1]));
                    list.add(nodePoint);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * Pen shapes keep every point, raw in metaPoints and scaled in points. Other types use only
     * the first two points as start and end, raw and scaled (the eraser tests the scaled ones),
     * and ignore the rest. Points are appended, so a second call on the same resource adds them
     * again.
     */
    public static void initShapeResPoints(ShapeResource res, String metaStr, int mWidth, int mHeight) {
        // The try covers the whole loop, so a bad entry leaves the resource filled up to that
        // point. Example for a non-pen type, "0.1,0.2|0.5,0.6" at 1440x810: meta start (0.1,0.2),
        // mStart about (144,162), mEnd about (720,486).
        if (res != null && !StringUtils.isEmpty(metaStr)) {
            try {
                String[] points = metaStr.split("\\|");
                for (int i = 0; i < points.length; i++) {
                    String[] pointStr = points[i].split(",");
                    float x = Float.parseFloat(pointStr[0]);
                    float y = Float.parseFloat(pointStr[1]);
                    if (res.metaType.equals("pen")) {
                        res.metaPoints.add(new PointF(x, y));
                        res.points.add(new PointF(x * mWidth, y * mHeight));
                    } else {
                        if (i == 0) {
                            res.metaStartX = x;
                            res.metaStartY = y;
                            res.mStartX = x * mWidth;
                            res.mStartY = y * mHeight;
                        } else if (i == 1) {
                            res.metaEndX = x;
                            res.metaEndY = y;
                            res.mEndX = x * mWidth;
                            res.mEndY = y * mHeight;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same as the overload above, except that originStr is added to every raw point before
     * scaling, so the offset is in the same relative units as the points. With origin "0.1,0" the
     * point "0.2,0.3" at 1440x810 is stored as meta (0.3,0.3) and scaled (432,243).
     */
    public static void initShapeResPoints(ShapeResource res, String metaStr,
    									  String originStr, int mWidth, int mHeight) {
        if (res != null && !StringUtils.isEmpty(metaStr)) {
            // Parsed outside the try, so a malformed origin throws to the caller instead of being
            // caught here.
            PointF offSetPoint = parseMetaPoint(originStr);
            try {
                String[] points = metaStr.split("\\|");
                for (int i = 0; i < points.length; i++) {
                    String[] pointStr = points[i].split(",");
                    float x = Float.parseFloat(pointStr[0]) + offSetPoint.x;
                    float y = Float.parseFloat(pointStr[1]) + offSetPoint.y;
                    if (res.metaType.equals("pen")) {
                        res.metaPoints.add(new PointF(x, y));
                        res.points.add(new PointF(x * mWidth, y * mHeight));
                    } else {
                        if (i == 0) {
                            res.metaStartX = x;
                            res.metaStartY = y;
                            res.mStartX = x * mWidth;
                            res.mStartY = y * mHeight;
                        } else if (i == 1) {
                            res.metaEndX = x;
                            res.metaEndY = y;
                            res.mEndX = x * mWidth;
                            res.mEndY = y * mHeight;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Unscaled parse of one "x,y" pair; empty input gives (0,0).
     */
    public static PointF parseMetaPoint(String offset) {
        if (StringUtils.isNotEmpty(offset)) {
            String spos[] = offset.split(",");
            float offX = Float.parseFloat(spos[0]);
            float offY = Float.parseFloat(spos[1]);
            return new PointF(offX, offY);
        } else {
            return new PointF(0f, 0f);
        }
    }

    /**
     * 偏移点
     */
    public static void offSetPoint(ArrayList<PointF> res, String offset) {
        // Mutates the PointF objects already in the list, adding the offset as is, without
        // scaling. An empty offset leaves the points unchanged.
        if (StringUtils.isNotEmpty(offset)) {
            String spos[] = offset.split(",");
            double offX = Double.parseDouble(spos[0]);
            double offY = Double.parseDouble(spos[1]);
            for (PointF point : res) {
                point.x = (float) (point.x + offX);
                point.y = (float) (point.y + offY);
            }
        }
    }

    /**
     * 解析绘制点
     *
     * @param pointsStr
     * @param mWidth    原始宽度
     * @param mHeight   原始高度
     * @param offset     偏移量
     * @return
     */
    public static ArrayList<PointF> parsePointForList(String pointsStr, int mWidth, int mHeight, PointF offset) {
        // Unlike initShapeResPoints with an origin, the offset here is added after scaling, so it
        // is in pixels: "0.5,0.5" at 1440x810 with offset (10,20) gives (730,425). A null offset
        // fails on the first point inside the try and yields an empty list.
        ArrayList<PointF> resultPoint = new ArrayList<PointF>();
        if (pointsStr == null || "".equals(pointsStr)) {
            return resultPoint;
        }
        try {
            String[] regionalStr = pointsStr.split("\\|");

            for (int i = 0; i < regionalStr.length; i++) {
                float x, y;
                String[] singleStr = regionalStr[i].split(",");
                x = (float) (Double.parseDouble(singleStr[0]) * mWidth + offset.x);
                y = (float) (Double.parseDouble(singleStr[1]) * mHeight + offset.y);
                PointF pointF = new PointF(x, y);
                resultPoint.add(pointF);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultPoint;
    }

    /**
     * 解析压强
     *
     * @param pressureStr
     * @param scale
     * @return
     */
    public static ArrayList<Float> parsePressuresList(String pressureStr, float scale) {
        // Each "|"-separated value is one pressure multiplied by scale: "0.5|1" with scale 4 gives
        // [2.0, 4.0]. A malformed value ends parsing and keeps the earlier ones.
        ArrayList<Float> list = new ArrayList<Float>();
        if (pressureStr == null || "".equals(pressureStr)) {
            return list;
        }
        try {
            String[] rowArray = pressureStr.split("\\|");
            for (int i = 0; i < rowArray.length; i++) {
                float pressure = (float) (Double.parseDouble(rowArray[i]) * scale);
                list.add(pressure);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return list;
    }

    /**
     * 编码
     *
     * @param points
     * @param width
     * @param height
     * @return
     */
    public static String encodePointList(ArrayList<Float[]> points, int width, int height) {
        // Inverse of the scaling parsers: divides each pixel pair by width and height, so
        // (720,405) at 1440x810 becomes "0.5,0.5". A non-positive size yields an empty string
        // instead of dividing by zero.
        StringBuffer sb = new StringBuffer();
        if (width <= 0 || height <= 0) {
            return sb.toString();
        }
        int len = points.size();
        for (int i = 0; i < len; i++) {
            Float[] point = points.get(i);
            // A point with a negative coordinate is left out together with the "|" that would
            // follow it.
            if (point[0] >= 0 && point[1] >= 0) { //去除分隔符
                sb.append(point[0] / width);
                sb.append(",");
                sb.append(point[1] / height);
                if (i < len - 1) {
                    sb.append("|");
                }
            }
        }
        return sb.toString();
    }


    /**
     * Euclidean distance between (x1,y1) and (x2,y2); (0,0) to (3,4) gives 5.
     */
    public static float disPos2d(float x1, float y1, float x2, float y2) {
        return (float) Math.sqrt(Math.pow((x1 - x2), 2) + Math.pow((y1 - y2), 2));
    }

    /**
     * Reads the scaled mStartX, mStartY, mEndX and mEndY fields, so initShapeResPoints must have
     * run first for the result to match the shape.
     */
    public static ArrayList<PointF> getPointForRes(ShapeResource res) {
        ArrayList<PointF> pointList = new ArrayList<PointF>();
        // Rectangles and texts both use the rectangle outline, ovals the ellipse and lines the
        // line. Any other type gives an empty list.
        switch (res.mType) {
            case Type.RECTANGLE: {
                pointList = getRectPointList(res, pointList);
                break;
            }
            case Type.OVAL: {
                pointList = getOvalPointList(res, pointList);
                break;
            }
            case Type.LINE: {
                pointList = getLinePointList(res, pointList);
                break;
            }
            case Type.TEXT: {
                pointList = getRectPointList(res, pointList);
                break;
            }
        }
        return pointList;
    }

    /**
     * 获取椭圆形的边上的点
     *
     * @param res
     * @param pointList
     * @return
     */
    private static ArrayList<PointF> getOvalPointList(ShapeResource res, ArrayList<PointF> pointList) {
        float minStartX, maxEndX, minStartY, maxEndY;
        // Orders the corners so the rect below has left <= right and top <= bottom whichever way
        // the shape was drawn.
        if (res.mStartX < res.mEndX) {
            minStartX = res.mStartX;
            maxEndX = res.mEndX;
        } else {
            minStartX = res.mEndX;
            maxEndX = res.mStartX;
        }

        if (res.mStartY < res.mEndY) {
            minStartY = res.mStartY;
            maxEndY = res.mEndY;
        } else {
            minStartY = res.mEndY;
            maxEndY = res.mStartY;
        }
        RectF rect = new RectF(minStartX, minStartY, maxEndX, maxEndY);

        float left = rect.left;
        float top = rect.top;
        float right = rect.right;
        float bottom = rect.bottom;

        float a = rect.width() / 2; //横向半轴
        float b = rect.height() / 2; //纵向半轴

        // Steps x from the centre out to the half width a by skip, takes y from the ellipse
        // equation, then mirrors the point into all four quadrants about the centre (left + a, top
        // + b). For a 20 by 10 box at the origin, a = 10 and b = 5: x = 0 gives (10,0) and (10,10)
        // twice each, x = 5 gives y about 4.33 and points near (15,0.67), (5,0.67), (15,9.33) and
        // (5,9.33), and x = 10 gives (20,5) and (0,5).
        float x = 0;
        if (left < right) {
            if (top < bottom) {
                for (; x <= a; x = x + skip) {
                    float y = (float) Math.sqrt(b * b * (1 - x * x / (a * a))); //根据公式 带如椭圆的公式 x² / a² + y² / b² = 1
                    float xPos = left + a;
                    float yPos = top + b;
                    pointList.add(new PointF(xPos + x, yPos - y));
                    pointList.add(new PointF(xPos - x, yPos - y));
                    pointList.add(new PointF(xPos + x, yPos + y));
                    pointList.add(new PointF(xPos - x, yPos + y));
                }
            } else {
                for (; x <= a; x = x + skip) {
                    float y = (float) Math.sqrt(b * b * (1 - x * x / (a * a))); //根据公式 带如椭圆的公式 x² / a² + y² / b² = 1
                    float xPos = left + a;
                    float yPos = bottom + b;
                    pointList.add(new PointF(xPos + x, yPos - y));
                    pointList.add(new PointF(xPos - x, yPos - y));
                    pointList.add(new PointF(xPos + x, yPos + y));
                    pointList.add(new PointF(xPos - x, yPos + y));
                }

            }
        } else if (left > right) {

            for (; x <= a; x = x + skip) {
                float y = (float) Math.sqrt(b * b * (1 - x * x / (a * a))); //根据公式 带如椭圆的公式 x² / a² + y² / b² = 1
                float xPos = right + a;
                float yPos = top + b;
                pointList.add(new PointF(xPos + x, yPos - y));
                pointList.add(new PointF(xPos - x, yPos - y));
                pointList.add(new PointF(xPos + x, yPos + y));
                pointList.add(new PointF(xPos - x, yPos + y));
            }

        } else {

            for (; x <= a; x = x + skip) {
                float y = (float) Math.sqrt(b * b * (1 - x * x / (a * a))); //根据公式 带如椭圆的公式 x² / a² + y² / b² = 1
                float xPos = right + a;
                float yPos = bottom + b;
                pointList.add(new PointF(xPos + x, yPos - y));
                pointList.add(new PointF(xPos - x, yPos - y));
                pointList.add(new PointF(xPos + x, yPos + y));
                pointList.add(new PointF(xPos - x, yPos + y));
            }
        }
        return pointList;
    }

    /**
     * 获取矩形边上的所有点
     *
     * @param res
     * @param pointList
     * @return
     */
    private static ArrayList<PointF> getRectPointList(ShapeResource res, ArrayList<PointF> pointList) {
        // RectF keeps the corners as given, so left can exceed right and top can exceed bottom;
        // each loop below walks from the smaller to the larger edge.
        RectF rect = new RectF(res.mStartX, res.mStartY, res.mEndX, res.mEndY);
        float left = rect.left;
        float top = rect.top;
        float right = rect.right;
        float bottom = rect.bottom;
        // Points go on both horizontal edges, then on both vertical edges, stopping before the far
        // edge. For (0,0) to (12,8) with skip 5 that is x = 0, 5, 10 and y = 0, 5, ten points in
        // all. A zero-size rectangle gives none.
        if (left < right) {
            for (float x = left; x < right; x = x + skip) {
                pointList.add(new PointF(x, bottom));
                pointList.add(new PointF(x, top));
            }
        } else {
            for (float x = right; x < left; x = x + skip) {
                pointList.add(new PointF(x, bottom));
                pointList.add(new PointF(x, top));
            }
        }

        if (top < bottom) {
            for (float y = top; y < bottom; y = y + skip) {
                pointList.add(new PointF(left, y));
                pointList.add(new PointF(right, y));
            }

        } else {
            for (float y = bottom; y < top; y = y + skip) {
                pointList.add(new PointF(left, y));
                pointList.add(new PointF(right, y));
            }
        }
        return pointList;
    }

    private static ArrayList<PointF> getLinePointList(ShapeResource res, ArrayList<PointF> pointList) {

        // A vertical line has no slope, so it is sampled along y from the smaller to the larger
        // end instead; a start equal to the end gives an empty list.
        if (res.mStartX == res.mEndX) {
            if (res.mStartY >= res.mEndY) {
                for (float i = res.mEndY; i < res.mStartY; i = i + skip) {
                    pointList.add(new PointF(res.mStartX, i));
                }
            } else {
                for (float i = res.mStartY; i < res.mEndY; i = i + skip) {
                    pointList.add(new PointF(res.mStartX, i));
                }
            }
            return pointList;
        }
        float xPos, yPos;
        // Steps x from start toward end by skip, excluding the end, and takes y from the two-point
        // line equation. For (0,0) to (10,20), x = 0 and 5 give (0,0) and (5,10). Spacing is along
        // x only, so steep lines get sparse points: (0,0) to (10,100) gives two points 50 pixels
        // apart in y.
        if (res.mStartX < res.mEndX) {
            for (xPos = res.mStartX; xPos < res.mEndX; xPos = xPos + skip) {
                //根据公式求出 y的位置
                yPos = ((res.mEndY - res.mStartY) * xPos - res.mStartX * res.mEndY + res.mStartY * res.mEndX) / (res.mEndX - res.mStartX);
                pointList.add(new PointF(xPos, yPos));
            }
        } else {
            // The end lies left of the start here, so x counts down; the same equation still
            // applies because it is symmetric in the two ends.
            for (xPos = res.mStartX; xPos > res.mEndX; xPos = xPos - skip) {
                //根据公式求出 y的位置
                yPos = ((res.mEndY - res.mStartY) * xPos - res.mStartX * res.mEndY + res.mStartY * res.mEndX) / (res.mEndX - res.mStartX);
                pointList.add(new PointF(xPos, yPos));
            }
        }

        return pointList;
    }
}
