package com.lorvenor.socket.command.bean

/** 麦序操作: 目标用户与操作类型 (mute, unmute, cameraOff, cameraOn) */
data class OperateBean(
    var targetUser: String = "",
    var operateType: String = ""
)
