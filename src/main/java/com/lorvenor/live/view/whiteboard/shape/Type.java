package com.lorvenor.live.view.whiteboard.shape;

/**
 * Integer codes for drawing tools; every value here is distinct.
 */
public interface Type {
    /**
     * 曲线
     */
    int CURVE = 100;
    /**
     * 矩形
     */
    int RECTANGLE = 101;
    /**
     * 椭圆
     */
    int OVAL = 102;

    /**
     * 直线
     */
    int LINE = 103;
    /**
     * 文本
     */
    int TEXT = 104;
    /**
     * 橡皮擦
     */
    int WIPE = 105;

    //白板需求

    /**
     * 多直线
     */
    int MULTI_LINE = 106;
    /**
     * 正方形
     */
    int SQUARE = 107;
    /**
     * 圆
     */
    int CIRCLE = 108;
    /**
     * 图片
     */
    int PIC = 109;
    /**
     * 箭头
     */
    int ARROW=110;


    int INDEX = 99;

}
