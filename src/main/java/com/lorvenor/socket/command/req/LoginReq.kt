/*
 * Carries the login request fields; unset identity and profile fields default to empty strings,
 * while device and app types default to "android" and numeric flags default to fixed values.
 */
package com.lorvenor.socket.command.req

import com.lorvenor.beidou_android.utils.CommonConfig

/**
 * Being a data class, equals, hashCode and copy use only these constructor fields, not state
 * inherited from CommonConfig.
 */
data class LoginReq(
    var lessonId: String = "",
    var userId: String = "",
    var accessToken: String = "",
    var deviceID: String = "",
    var deviceType: String = "android",
    var appType: String = "android",
    var devType: String = "1",
    var livingCheck: String = "1",
    var priority: String = "1",
    var autoJoinMic: Int = 1,
    var autoJoin: Int = 0,
    var nickname: String = "",
    var avatar: String = "",
    var cover: String = "",
    var domain: String = "",
    var appVersion: String = "",
) : CommonConfig()
