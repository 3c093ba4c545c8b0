/*
 * Holds one user's fields as a mutable data class, with every property defaulted so it can be
 * built without arguments.
 */
package com.lorvenor.socket.command.bean

import com.lorvenor.beidou_android.utils.CommonConfig

/**
 * Defaults set chatOn to 1 and role to "0".
 */
data class UserInfo(
    var ucid: Int = 0,
    var loginAt: Long = 0,
    var userId: String = "",
    var nickname: String = "",
    var role: String = "0",
    var avatar: String = "",
    var mic: MicBean = MicBean(),
    var drawOn: Int = 0,
    var chatOn: Int = 1,
    var volume: Int = 0,
) : CommonConfig()
