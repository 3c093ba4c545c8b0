package com.lorvenor.socket.command.req

import com.lorvenor.beidou_android.utils.CommonConfig
import com.lorvenor.socket.command.bean.CDTime
import com.lorvenor.socket.command.bean.DeskTypeBean
import com.lorvenor.socket.command.bean.UserInfo
import com.lorvenor.socket.command.ntf.AnswerOpsNtf

/**
 * 快照数据
 */
data class SnapshotRsp(
    var duration: Long = 0L,
    var CDTime: CDTime = CDTime(),
    var micList: MutableList<UserInfo> = mutableListOf(),       // 上麦列表
    var grant: String = "",
    var podium: DeskTypeBean = DeskTypeBean(),
    var podiums: MutableList<DeskTypeBean> = mutableListOf(),
    var answerSnap: AnswerOpsNtf = AnswerOpsNtf()
) : CommonConfig()
