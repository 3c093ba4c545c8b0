package com.lorvenor.socket.command.bean

/**
 * @property statis BeatPersonState
 * @property micList List<String> 上麦学生列表
 */
data class BeatRspBean(
    var statis: BeatPersonState = BeatPersonState(),
    var micList: List<String> = arrayListOf()
)
