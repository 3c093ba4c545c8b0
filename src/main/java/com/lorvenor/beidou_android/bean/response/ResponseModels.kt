package com.lorvenor.beidou_android.bean.response

import com.lorvenor.beidou_android.bean.login.User

/* Replies of the REST backend. */

/** The classroom server's address. */
data class RtmGateWayDataIpModel(var host: String = "", var port: Int = 0)

data class RtmInfoModel(var code: Int = 0, var msg: String = "", var data: RtmGateWayDataIpModel = RtmGateWayDataIpModel())

/** A session: tokens, the member, the classroom server and whether the member is new (1). */
data class LoginResponseModel(
    var access_token: String = "",
    var refresh_token: String = "",
    var member: User = User(),
    var rtm: RtmGateWayDataIpModel = RtmGateWayDataIpModel(),
    var is_new_member: Int = 0
)

/** The reply to a WeChat login whose openid has no member yet. */
data class WXBindInfo(var code: Int = 0, var msg: String = "", var data: WXBindData = WXBindData())

data class WXBindData(var access_token: String = "", var openid: String = "")

data class RemoteResponse(var code: Int = 0, var msg: String = "")

data class OSSConfigInfo(
    var accessKeyId: String = "",
    var accessKeySecret: String = "",
    var securityToken: String = "",
    var endPoint: String = "",
    var bucket: String = "",
    var prefix: String = ""
)

/** A screen-share session: the RTC app, its token, channel and uid. */
data class AgoraInfo(var appId: String = "", var upstreamKey: String = "", var upstreamName: String = "", var uid: Int = 0)

/** The update check: an address only when a newer version exists. */
data class UpdateInfo(var downloadUrl: String? = null)
