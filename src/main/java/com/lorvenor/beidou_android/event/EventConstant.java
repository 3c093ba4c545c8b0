package com.lorvenor.beidou_android.event;

/**
 * Tags identify events passed through IBus; keep every value distinct so that two different events
 * never report the same getTag().
 */
public interface EventConstant {
    //网络请求错误通知
    int NetErrorEvent_Tag = 1000;
    /**
     * Shares the 1000-based range with the entries around it.
     */
    int H5FinishEvent_Tag = 1001;
    //  注册成功的事件通知
    int RegisterSuccessEvent_Tag = 1002;
    //    请求短信验证码
    int ObtainCodeEvent_Tag = 1003;
    //    请求获取Token
    int ObtainRtmEvent_Tag = 1004;
    //    请求刷新Token
    int TokenRefreshEvent_Tag = 1005;
    //    登录状态改变
    int LoginStatushEvent_Tag = 1006;
    int ChannelFinishEvent_Tag = 1007;
    //首页事件，（刷新等等事件消息的发送)
    int FindPageEvent_Tag = 1008;
    //我的事件，（用来刷新）
    int MinePageEvent_Tag = 1009;
    //图片上传OSS
    int OSSUpLoadEvent_Tag = 10010;
    //更新用户信息
    int UserInfoEvent_Tag = 10011;
    //缓存大小
    int CacheSizeEvent_Tag = 10012;
    //清理缓存标签
    int CacheClearEvent_Tag = 10013;
    //    隐藏tab
    int HideTabBarEvent_Tag = 10014;
    //    显示tab
    int ShowTabBarEvent_Tag = 10015;
    //    播放视频，或者停止视频
    int VideoPlay_Tag = 10016;
    /**
     * Belongs to the 10010-based range that continues past MinePageEvent_Tag.
     */
    int SplashH5_Tag = 10017;
    //   刷新数据event
    int RefreshData_Tag = 10018;
    //    屏幕共享
    int CallScreenShare_Tag = 10019;
    //    保存图片
    int ImageSave_Tag = 10020;
    //    图片保存是否成功
    int ImageSaveSuccess_Tag = 10021;
    //    webview 返回操作
    int WebViewGoBack_Tag = 10022;
    //    webview 退出操作 离开课程
    int WebViewGoExit_Tag = 10023;
    //    课程评论分数评论之后  是否可以刷新数据
    int CommentonScore_Tag = 10024;
    //    获取当前版本号信息
    int GetVersion_Tag = 10025;
    //    八人课
    int ClassSmallEight_Tag = 10026;
    //    六人课
    int ClassSmallSix_Tag = 10027;
    //    12人课
    int ClassSmallTwelve_Tag = 10028;
    //    大班课
    int ClassLarge_Tag = 10029;
    //    上传作业
    int UploadProductionEvent_Tag = 10030;
    //   OSS上传作业
    int OSSUpLoadProductionEvent_Tag = 10031;
    //    绑定微信
    int BindingWeChat_Tag = 10032;
    //    提交服务器数据
    int SubmitResult_Tag = 10033;
    //    答案发送给js
    int PickUpTopic_Tag = 10034;
    //   完成回答
    int FinishAnswer_Tag = 10035;
    //    关闭题目
    int CloseQuestion_Tag = 10036;
    //    下载文件
    int DownloadFile_Tag = 10037;
    //    AI课
    int AiClass_Tag = 10038;
    int AiClassBefore_Tag = 10039;
    int AiClassPercentUpdate_Tag = 10040;
    //  AI课上传作业
    int AiUploadProductionEvent_Tag = 10041;
    //  修改用户信息
    int UpdateUserInfo_Tag = 10042;
    /**
     * Sits outside both the 1000 and 10010 ranges; ObtainRtmEventNew does not use this value and
     * defaults to ClassSmallEight_Tag instead.
     */
    int ObtainRtmEvent_Tag_new = 1114;
}
