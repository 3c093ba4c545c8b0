package com.lorvenor.socket.command.bean

/**
 * @property width Int 宽
 * @property height Int 高
 */
data class StudentCameraConfig(
    var width: Int = 320,
    var height: Int = 180
)
