package com.lorvenor.socket.command.ntf

import com.lorvenor.socket.command.bean.LayBean

/**
 * Fields absent for a given operateType keep their defaults: empty strings and a new LayBean.
 */
data class CIDSeatLayNtf(
    var operateType: String ="",//进入distribute时，kick时，distribute时，紧急中断时，都有这个
    var targetUid: String ="",//被踢掉人的 userId，退出时,开始时 ，会返回排在第一位的人的userId ; 只有kick有
    var lay: LayBean =LayBean(),//被踢人所处的位置 left,right,NEUTRAL
    var podiumKey: String ="",//当operateType是start或distribute的时候,是讲台用户的userId，其它情况返回undefined
    var podiumType: String =""//(ppt, whiteboard, shareboard) 上讲台的类型，可能是ppt，可能是白板，可能是共享桌面，当operateType不是start, distribute时 为undefined。
)
