package com.lorvenor.socket.command.bean

/**
 * @property upstreamUid Int 上行流的uid
 * @property channelName String 频道名
 * @property channelKey String 频道token
 */
data class AgoraConfig(
    var upstreamUid: Int = 0,
    var channelName: String = "",
    var channelKey: String = ""
)
