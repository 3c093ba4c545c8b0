package com.lorvenor.socket.command.ntf

import com.lorvenor.socket.command.bean.LayBean

/**
 * operateType defaults to "off", with podiumKey and podiumType left as empty strings.
 */
data class CIDPodiumLayNtf(
    var operateType: String ="off",
    var owner: String ="",//当前讲台主持人userId
    var podiumKey: String ="",//当前上讲台的用户的userId
    var podiumType: String ="",//(ppt, whiteboard, shareboard) 上讲台的类型，可能是ppt，可能是白板，可能是共享桌面，当operateType为 off 时，返回undefined。
    var lay: LayBean =LayBean()
)
