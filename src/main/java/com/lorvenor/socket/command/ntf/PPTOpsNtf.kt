package com.lorvenor.socket.command.ntf

import com.lorvenor.socket.command.bean.PPTInfo

/** PPT 操作通知 */
data class PPTOpsNtf(var PPTInfo: PPTInfo = PPTInfo())
