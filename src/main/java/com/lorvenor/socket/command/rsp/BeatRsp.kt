package com.lorvenor.socket.command.rsp

import com.lorvenor.socket.command.bean.BeatRspBean

/**
 * Describe: 心跳
 */
data class BeatRsp(
        var outline: BeatRspBean = BeatRspBean(),
        var ts: String = "0"
)
