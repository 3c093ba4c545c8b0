package com.lorvenor.socket.command.bean

/**
 * @property width Int 宽
 * @property height Int 高
 * @property bitRate Int 比特率
 * @property frameRate Int 帧率
 */
data class CameraConfig(
    var width: Int = 640,
    var height: Int = 360,
    var bitRate: Int = 240,
    var frameRate: Int = 15
)
