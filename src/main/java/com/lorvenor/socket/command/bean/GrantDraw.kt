package com.lorvenor.socket.command.bean

/** 授权画笔: operateType "on" 授权, 其它收回 */
data class GrantDraw(
    var grantUserId: String = "",
    var operateType: String = ""
)
