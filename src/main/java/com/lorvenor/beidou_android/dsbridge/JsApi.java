/*
 * Exposes native actions to a page loaded in a dsbridge WebView and turns each JavaScript call
 * into an event on the shared bus returned by BusProvider.getBus(). Every method has the same
 * shape: an optional guard through CommonUtil.isLongDoubleClick(), then a fixed bracketed reply
 * through handler.complete, then a post. Some methods post a bare tag, some parse msg's string
 * form as JSON into a model, and some read one key from it. The class holds no state of its own,
 * so all coordination with the rest of the app runs through the events and the subscribers that
 * handle them.
 */
package com.lorvenor.beidou_android.dsbridge;

import android.annotation.SuppressLint;
import android.webkit.JavascriptInterface;

import com.lorvenor.beidou_android.bean.DownloadFileBean;
import com.lorvenor.beidou_android.bean.js.AIClassBean;
import com.lorvenor.beidou_android.bean.js.ClassModel;
import com.lorvenor.beidou_android.bean.js.ImageSaveModel;
import com.lorvenor.beidou_android.bean.js.VideoModel;
import com.lorvenor.beidou_android.event.BusProvider;
import com.lorvenor.beidou_android.event.EventConstant;
import com.lorvenor.beidou_android.event.js2native.AiClassEvent;
import com.lorvenor.beidou_android.event.js2native.CacheSizeEvent;
import com.lorvenor.beidou_android.event.js2native.CommonEvent;
import com.lorvenor.beidou_android.event.js2native.DownloadFileEvent;
import com.lorvenor.beidou_android.event.js2native.FinishEvent;
import com.lorvenor.beidou_android.event.js2native.ImageSaveEvent;
import com.lorvenor.beidou_android.event.js2native.LoginStatusEvent;
import com.lorvenor.beidou_android.event.js2native.ObtainRtmEventNew;
import com.lorvenor.beidou_android.event.js2native.UserInfoEvent;
import com.lorvenor.beidou_android.event.js2native.VideoPlayEvent;
import com.lorvenor.beidou_android.utils.CommonUtil;
import com.lorvenor.beidou_android.utils.LogUtils;
import com.lorvenor.beidou_android.utils.StringUtils;
import com.lorvenor.socket.utils.JSONUtils;

import wendu.dsbridge.CompletionHandler;

/**
 * Has no fields, so one instance can serve every call. Each method is void and takes a
 * CompletionHandler, so the page hears back only through handler.complete and never through a
 * return value. Most methods call handler.complete before doing any work, so the reply reports
 * success even when parsing or posting fails afterwards.
 */
public class JsApi {

    /**
     * 登录成功
     */
    @SuppressLint("JavascriptInterface")
    @JavascriptInterface
    public void login(Object msg, CompletionHandler<String> handler) {
        // There is no guard here, so repeated calls each reply and each post. The reply is sent
        // before the event, so the page is answered before any subscriber has run.
        handler.complete("[login success]");
        // Four methods in this file share LoginStatusEvent and tell themselves apart only by this
        // number: 0 here, 1 in tokenexpire, 2 in logout and 4 in tokeninvalid. A subscriber
        // therefore has to branch on the value.
        BusProvider.getBus().post(new LoginStatusEvent(0));
    }


    /**
     * 查询缓存
     */
    @SuppressLint("JavascriptInterface")
    @JavascriptInterface
    public void getcachesize(Object msg, CompletionHandler<String> handler) {
        handler.complete("[getcachesize success]");
        LogUtils.d("event", "getcachesize-----10012");
        // Cache queries and cache clearing post the same event type, CacheSizeEvent, and differ
        // only in the EventConstant tag passed in, as clearcache below shows.
        BusProvider.getBus().post(new CacheSizeEvent(EventConstant.CacheSizeEvent_Tag));
    }


    /**
     * 删除缓存
     */
    @SuppressLint("JavascriptInterface")
    @JavascriptInterface
    public void clearcache(Object msg, CompletionHandler<String> handler) {
        handler.complete("[clearcache success]");
        LogUtils.d("event", "clearcache-----10013");
        // Uses the same CacheSizeEvent type as getcachesize. Only CacheClearEvent_Tag makes this a
        // clear request rather than a size query.
        BusProvider.getBus().post(new CacheSizeEvent(EventConstant.CacheClearEvent_Tag));

    }

    /**
     * tokenexpire
     */
    @SuppressLint("JavascriptInterface")
    @JavascriptInterface
    public void tokenexpire(Object msg, CompletionHandler<String> handler) {
        // When the guard returns true, the method returns before handler.complete, so the page
        // gets no reply and no event is posted. Every guarded method below repeats this pattern,
        // so a suppressed call leaves the JavaScript callback unanswered.
        if (CommonUtil.isLongDoubleClick()) return;
        handler.complete("[classbegin success]");
        // Posts status 1, which sets this call apart from login (0) and logout (2) on the shared
        // LoginStatusEvent.
        BusProvider.getBus().post(new LoginStatusEvent(1));
    }


    /**
     * tokeninvalid
     */
    @SuppressLint("JavascriptInterface")
    @JavascriptInterface
    public void tokeninvalid(Object msg, CompletionHandler<String> handler) {
        if (CommonUtil.isLongDoubleClick()) return;
        handler.complete("[tokeninvalid success]");
        // Posts status 4. Apart from its guard, this method differs from tokenexpire only in this
        // number and its reply text.
        BusProvider.getBus().post(new LoginStatusEvent(4));
    }

    /**
     * 显示底部按钮
     */
    @SuppressLint("JavascriptInterface")
    @JavascriptInterface
    public void showtabbar(Object msg, CompletionHandler<String> handler) {
        handler.complete("[showtabbar success]");
        LogUtils.d("event", "showtabbar-----10015");
        // Showing and hiding the tab bar both post CommonEvent. Only ShowTabBarEvent_Tag versus
        // HideTabBarEvent_Tag tells them apart. Neither method has a guard, so quick toggles all
        // get through.
        BusProvider.getBus().post(new CommonEvent(EventConstant.ShowTabBarEvent_Tag));
    }

    /**
     * 隐藏底部按钮
     */
    @SuppressLint("JavascriptInterface")
    @JavascriptInterface
    public void hidetabbar(Object msg, CompletionHandler<String> handler) {
        handler.complete("[hidetabbar success]");
        LogUtils.d("event", "hidetabbar-----10014");
        BusProvider.getBus().post(new CommonEvent(EventConstant.HideTabBarEvent_Tag));

    }

    /**
     * 完善资料
     */
    @SuppressLint("JavascriptInterface")
    @JavascriptInterface
    public void completionnewuser(Object msg, CompletionHandler<String> handler) {
        if (CommonUtil.isLongDoubleClick()) return;
        handler.complete("[completionnewuser success]");
        LogUtils.d("event", "completionnewuser-----10014");
        // msg is not read. The UserInfoEvent is built with no arguments, so the page cannot pass
        // user data through this call.
        BusProvider.getBus().post(new UserInfoEvent());

    }


    /**
     * 退出App
     */
    @SuppressLint("JavascriptInterface")
    @JavascriptInterface
    public void logout(Object msg, CompletionHandler<String> handler) {
        if (CommonUtil.isLongDoubleClick()) return;
        handler.complete("[logout success]");
        // Posts status 2 on LoginStatusEvent. It is guarded, unlike login, so a suppressed call
        // gives no reply and no event.
        BusProvider.getBus().post(new LoginStatusEvent(2));
    }

    /**
     * 退出原生（webView 原生交互）
     */
    @SuppressLint("JavascriptInterface")
    @JavascriptInterface
    public void backAction(Object msg, CompletionHandler<String> handler) {
        handler.complete("[backAction success]");
        // This method has no guard, so every call posts FinishEvent. backfinish, gonativelogin and
        // aicourseclose post the same argument-less FinishEvent, so a subscriber cannot tell which
        // of them sent it.
        BusProvider.getBus().post(new FinishEvent());
    }

    /**
     * 退出原生
     */
    @SuppressLint("JavascriptInterface")
    @JavascriptInterface
    public void backfinish(Object msg, CompletionHandler<String> handler) {
        if (CommonUtil.isLongDoubleClick()) return;
        handler.complete("[backfinish success]");
        // The reply has already gone out by this point, so the catch only keeps an exception
        // thrown by post from reaching the bridge. The page is never told about the failure.
        try {
            BusProvider.getBus().post(new FinishEvent());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 播放视频
     */
    @SuppressLint("JavascriptInterface")
    @JavascriptInterface
    public void video(Object msg, CompletionHandler<String> handler) {
        if (CommonUtil.isLongDoubleClick()) return;
        handler.complete("[video success]");
        // msg arrives as an Object and is turned into its string form before being parsed as JSON
        // into VideoModel. If parsing fails, the exception is caught, nothing is posted, and the
        // page has still received "[video success]".
        String msgStr = msg.toString();
        try {
            VideoModel videoModel = JSONUtils.fromJsonString(msgStr, VideoModel.class);
            BusProvider.getBus().post(new VideoPlayEvent(videoModel));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 上传文件
     */
    @SuppressLint("JavascriptInterface")
    @JavascriptInterface
    public void uploadimage(Object msg, CompletionHandler<String> handler) {
        if (CommonUtil.isLongDoubleClick()) return;
        handler.complete("[uploadimage success]");
        try {
            // Passes the literal 10009 as the tag, where the other CommonEvent posts in this file
            // use EventConstant fields. A subscriber has to compare against this number directly.
            BusProvider.getBus().post(new CommonEvent(10009));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * html5 点击截图
     */
    @SuppressLint("JavascriptInterface")
    @JavascriptInterface
    public void sharescreen(Object msg, CompletionHandler<String> handler) {
        if (CommonUtil.isLongDoubleClick()) return;
        handler.complete("[sharescreen success]");
        try {
            BusProvider.getBus().post(new CommonEvent(EventConstant.CallScreenShare_Tag));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存图片
     */
    @SuppressLint("JavascriptInterface")
    @JavascriptInterface
    public void saveimage(Object msg, CompletionHandler<String> handler) {
        if (CommonUtil.isLongDoubleClick()) return;
        handler.complete("[saveimage success]");
        try {
            String content = msg.toString();
            // Works like video. The string form of msg is parsed into ImageSaveModel and wrapped
            // in ImageSaveEvent, and a parse failure posts nothing.
            ImageSaveModel imageSaveModel = JSONUtils.fromJsonString(content, ImageSaveModel.class);
            BusProvider.getBus().post(new ImageSaveEvent(imageSaveModel));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 退出直播间 音频播放完关闭页面
     */
    @SuppressLint("JavascriptInterface")
    @JavascriptInterface
    public void goexit(Object msg, CompletionHandler<String> handler) {
        if (CommonUtil.isLongDoubleClick()) return;
        handler.complete("[goexit success]");
        try {
            BusProvider.getBus().post(new CommonEvent(EventConstant.WebViewGoExit_Tag));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 当开始考试时点击接听键
     */
    @SuppressLint("JavascriptInterface")
    @JavascriptInterface
    public void commenton(Object msg, CompletionHandler<String> handler) {
        if (CommonUtil.isLongDoubleClick()) return;
        handler.complete("[commenton success]");
        try {
            BusProvider.getBus().post(new CommonEvent(EventConstant.CommentonScore_Tag));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取客户端当前版本号
     */
    @SuppressLint("JavascriptInterface")
    @JavascriptInterface
    public void getversion(Object msg, CompletionHandler<String> handler) {
        if (CommonUtil.isLongDoubleClick()) return;
        handler.complete("[getversion success]");
        try {
            BusProvider.getBus().post(new CommonEvent(EventConstant.GetVersion_Tag));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 课程开课
     */
    @SuppressLint("JavascriptInterface")
    @JavascriptInterface
    public void classbegin(Object msg, CompletionHandler<String> handler) {
        if (CommonUtil.isLongDoubleClick()) return;
        handler.complete("[classbegin success]");
        String msgStr = msg.toString();
        try {
            // classbegin, smallclassbegin and normalclassbegin have identical bodies apart from
            // their reply text. Each posts a one-argument ObtainRtmEventNew, so subscribers cannot
            // tell which kind of class was started.
            ClassModel classModel = JSONUtils.fromJsonString(msgStr, ClassModel.class);
            BusProvider.getBus().post(new ObtainRtmEventNew(classModel));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 调用小班课课程开课接口
     */
    @SuppressLint("JavascriptInterface")
    @JavascriptInterface
    public void smallclassbegin(Object msg, CompletionHandler<String> handler) {
        if (CommonUtil.isLongDoubleClick()) return;
        handler.complete("[smallclassbegin success]");
        String msgStr = msg.toString();
        try {
            ClassModel classModel = JSONUtils.fromJsonString(msgStr, ClassModel.class);
            BusProvider.getBus().post(new ObtainRtmEventNew(classModel));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 普通班课开课接口
     */
    @SuppressLint("JavascriptInterface")
    @JavascriptInterface
    public void normalclassbegin(Object msg, CompletionHandler<String> handler) {
        if (CommonUtil.isLongDoubleClick()) return;
        handler.complete("[normalclassbegin success]");
        String msgStr = msg.toString();
        try {
            ClassModel classModel = JSONUtils.fromJsonString(msgStr, ClassModel.class);
            BusProvider.getBus().post(new ObtainRtmEventNew(classModel));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 调用大班课课程开课接口
     */
    @SuppressLint("JavascriptInterface")
    @JavascriptInterface
    public void largeclassbegin(Object msg, CompletionHandler<String> handler) {
        if (CommonUtil.isLongDoubleClick()) return;
        handler.complete("[largeclassbegin success]");
        String msgStr = msg.toString();
        try {
            ClassModel classModel = JSONUtils.fromJsonString(msgStr, ClassModel.class);
            // This is the only class-begin variant that passes a second argument,
            // EventConstant.ClassLarge_Tag. That tag is what lets a subscriber separate large
            // classes from the other three calls.
            BusProvider.getBus().post(new ObtainRtmEventNew(classModel, EventConstant.ClassLarge_Tag));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 调用声音上传接口
     */
    @SuppressLint("JavascriptInterface")
    @JavascriptInterface
    public void uploadopus(Object msg, CompletionHandler<String> handler) {
        if (CommonUtil.isLongDoubleClick()) return;
        handler.complete("[uploadopus success]");
        try {
            BusProvider.getBus().post(new CommonEvent(EventConstant.UploadProductionEvent_Tag));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 调用微信授权
     */
    @SuppressLint("JavascriptInterface")
    @JavascriptInterface
    public void bindingwechat(Object msg, CompletionHandler<String> handler) {
        if (CommonUtil.isLongDoubleClick()) return;
        handler.complete("[bindingwechat success]");
        try {
            BusProvider.getBus().post(new CommonEvent(EventConstant.BindingWeChat_Tag));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 随堂抓拍图片接口
     */
    @SuppressLint("JavascriptInterface")
    @JavascriptInterface
    public void submitresult(Object msg, CompletionHandler<String> handler) {
        if (CommonUtil.isLongDoubleClick()) return;
        handler.complete("[submitresult success]");
        try {
            String msgStr = msg.toString();
            // paperno starts as "" and stays "" when the string form of msg is empty, so the event
            // is still posted with an empty value. For a payload whose "message" key holds P1, the
            // event carries P1.
            String paperno = "";
            if (StringUtils.isNotEmpty(msgStr)) {
                paperno = JSONUtils.getString(msgStr, "message", "");
            }
            BusProvider.getBus().post(new CommonEvent(EventConstant.SubmitResult_Tag, paperno));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 挑选题目接口
     */
    @SuppressLint("JavascriptInterface")
    @JavascriptInterface
    public void pickuptopic(Object msg, CompletionHandler<String> handler) {
        if (CommonUtil.isLongDoubleClick()) return;
        handler.complete("[pickuptopic success]");
        try {
            BusProvider.getBus().post(new CommonEvent(EventConstant.PickUpTopic_Tag));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * 完成答题
     */
    @SuppressLint("JavascriptInterface")
    @JavascriptInterface
    public void finishAnswer(Object msg, CompletionHandler<String> handler) {
        if (CommonUtil.isLongDoubleClick()) return;
        handler.complete("[finishAnswer success]");
        try {
            String msgStr = msg.toString();
            String paperNo = "";
            if (StringUtils.isNotEmpty(msgStr)) {
                // Same extraction as submitresult: the "message" key of the payload, or "" when
                // msg's string is empty. Only FinishAnswer_Tag tells the two events apart.
                paperNo = JSONUtils.getString(msgStr, "message", "");
            }
            BusProvider.getBus().post(new CommonEvent(EventConstant.FinishAnswer_Tag, paperNo));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * 放弃答题 - 关闭随堂抓拍
     */
    @SuppressLint("JavascriptInterface")
    @JavascriptInterface
    public void closeQuestion(Object msg, CompletionHandler<String> handler) {
        if (CommonUtil.isLongDoubleClick()) return;
        handler.complete("[closeQuestion success]");
        try {
            BusProvider.getBus().post(new CommonEvent(EventConstant.CloseQuestion_Tag));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 下载文件
     */
    @SuppressLint("JavascriptInterface")
    @JavascriptInterface
    public void downloadfile(Object msg, CompletionHandler<String> handler) {
        if (CommonUtil.isLongDoubleClick()) return;
        handler.complete("[downloadfile success]");
        try {
            String msgStr = msg.toString();
            // Unlike submitresult, an empty payload posts nothing here, so a DownloadFileEvent is
            // only posted when there is text to parse into DownloadFileBean.
            if (StringUtils.isNotEmpty(msgStr)) {
                DownloadFileBean downloadFileBean = JSONUtils.fromJsonString(msgStr, DownloadFileBean.class);
                BusProvider.getBus().post(new DownloadFileEvent(EventConstant.DownloadFile_Tag, downloadFileBean));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 返回原生登录页
     */
    @SuppressLint("JavascriptInterface")
    @JavascriptInterface
    public void gonativelogin(Object msg, CompletionHandler<String> handler) {
        if (CommonUtil.isLongDoubleClick()) return;
        handler.complete("[gonativelogin success]");
        try {
            // Posts the same FinishEvent as backfinish and aicourseclose, so returning to the
            // native login differs from those calls only in the reply text the page receives.
            BusProvider.getBus().post(new FinishEvent());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * aivideo 系统内播放原地址
     */
    @SuppressLint("JavascriptInterface")
    @JavascriptInterface
    public void aivideo(Object msg, CompletionHandler<String> handler) {
        if (CommonUtil.isLongDoubleClick()) return;
        handler.complete("[aivideo success]");
        String msgStr = msg.toString();
        try {
            // The string form of msg is parsed into AIClassBean and posted with AiClass_Tag. If
            // parsing fails, nothing is posted, and the page has still been told "[aivideo
            // success]".
            AIClassBean aiClassBean = JSONUtils.fromJsonString(msgStr, AIClassBean.class);
            BusProvider.getBus().post(new AiClassEvent(EventConstant.AiClass_Tag, aiClassBean));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 返回增值课程
     */
    @SuppressLint("JavascriptInterface")
    @JavascriptInterface
    public void aicourse(Object msg, CompletionHandler<String> handler) {
        if (CommonUtil.isLongDoubleClick()) return;
        handler.complete("[aicourse success]");
        try {
            String msgStr = msg.toString();
            String url = "";
            if (StringUtils.isNotEmpty(msgStr)) {
                // Reads only the "url" key. An empty msg string leaves url as "", and an event
                // carrying "" is still posted with AiClassBefore_Tag.
                url = JSONUtils.getString(msgStr, "url", "");
            }
            BusProvider.getBus().post(new CommonEvent(EventConstant.AiClassBefore_Tag, url));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 关闭增值课程
     */
    @SuppressLint("JavascriptInterface")
    @JavascriptInterface
    public void aicourseclose(Object msg, CompletionHandler<String> handler) {
        if (CommonUtil.isLongDoubleClick()) return;
        handler.complete("[aicourseclose success]");
        try {
            // Closing the course posts the same argument-less FinishEvent as the other exit calls.
            // msg is ignored.
            BusProvider.getBus().post(new FinishEvent());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ai 语音上传
     */
    @SuppressLint("JavascriptInterface")
    @JavascriptInterface
    public void uploadopusForAi(Object msg, CompletionHandler<String> handler) {
        if (CommonUtil.isLongDoubleClick()) return;
        handler.complete("[uploadopus success]");
        try {
            // The reply text is the same as uploadopus, so the page cannot tell the two replies
            // apart. Natively, only AiUploadProductionEvent_Tag versus UploadProductionEvent_Tag
            // separates them.
            BusProvider.getBus().post(new CommonEvent(EventConstant.AiUploadProductionEvent_Tag));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * html5 更新修改昵称
     */
    @SuppressLint("JavascriptInterface")
    @JavascriptInterface
    public void updateUserInfo(Object msg, CompletionHandler<String> handler) {
        if (CommonUtil.isLongDoubleClick()) return;
        handler.complete("[updateUserInfo success]");
        try {
            String msgStr = msg.toString();
            String userName = "";
            if (StringUtils.isNotEmpty(msgStr)) {
                // Takes the "nickname" key of the payload, or "" when msg's string is empty. For a
                // payload whose "nickname" key holds Lee, the event carries Lee with
                // UpdateUserInfo_Tag.
                userName = JSONUtils.getString(msgStr, "nickname", "");
            }
            BusProvider.getBus().post(new CommonEvent(EventConstant.UpdateUserInfo_Tag, userName));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
