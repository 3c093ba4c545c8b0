package com.lorvenor.socket.command.ntf

/** 白板操作通知 */
data class WhiteboardOpsNtf(var operateType: String = "")
