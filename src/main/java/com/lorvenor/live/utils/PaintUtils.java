/*
 * Static stroke sizes and a default 1440 by 810 drawing size, shared as constants.
 */
package com.lorvenor.live.utils;

public class PaintUtils {

    public static final float PAINT_SIZE_2 = 2;
    public static final float PAINT_SIZE_10 = 10;
    public static final float PAINT_SIZE_6 = 6;
    public static final int defaultWidth = 1440;
    public static final int defaultHeight = 810;
}
