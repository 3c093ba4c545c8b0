package com.lorvenor.socket.command.rsp

/** 白板操作回复 */
data class WhiteboardOpsRsp(var operateType: String = "")
