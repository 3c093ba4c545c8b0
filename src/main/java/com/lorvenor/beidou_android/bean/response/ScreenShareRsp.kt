package com.lorvenor.beidou_android.bean.response

/** The reply to a share code: the screen-share session opened for it. */
data class ScreenShareRsp(var code: Int = 0, var msg: String = "", var data: AgoraInfo? = null)
