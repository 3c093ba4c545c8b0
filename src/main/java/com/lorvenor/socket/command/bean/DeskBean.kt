package com.lorvenor.socket.command.bean

/**
 * @property podium DeskTypeBean
 * @property operateType String 操作类型  on-开；diff-修改；off-关
 */
data class DeskBean (
    var operateType: String = "on",
    var podium: DeskTypeBean = DeskTypeBean()
)
