package com.lorvenor.socket.command.base

import com.lorvenor.beidou_android.utils.CommonConfig

/**
 * @property cType String 指令类型
 * @property classId String  课堂 ID
 * @property userId String  用户 ID
 * @property seqNo String  ("10005") 流水号
 * @property retCode Int  ("0") 返回码
 * @property cmdVer String  ("v2")
 * @property devType String  ("android") 设备类型
 * @property json Any  ("{}") 数据
 */
data class BaseCommand(
    var cType: String = "",
    var classId: String = "",
    var userId: String = "",
    var seqNo: String = "",
    var retCode: Int = 0,
    var cmdVer: String = "v2",
    var devType: String = "android",
    var json: Any = "{}"
) : CommonConfig()
