package com.lorvenor.beidou_android.dsbridge;

/**
 * 将数据回传给js的方法
 *
 */
public class GoJsConstant {
    /**
     * 退出当前页面
     */
    public static String FinishExam = "FinishExam";
    /**
     * 本地播放完毕
     */
    public static String GoBack = "goback";
    /**
     * html5 上传版本号
     */
    public static String Uploadversion = "Uploadversion";
    /**
     * html5 上传缓存大小
     */
    public static String UploadCacheSize = "UploadCacheSize";

    /**
     * 下载更新
     */
    public static String UpdateAiRateOfProgress = "UpdateAiRateOfProgress";
    /**
     * 刷新数据（TaskReport）
     */
    public static String RefreshData = "RefreshData";
    /**
     * 视频切换
     */
    public static String VideoUpdate = "VideoUpdate";
}
