package com.lorvenor.socket.command.bean

/**
 * Defaults describe an off-mic, offline user; userId defaults to the string "0", not empty, and
 * cameraDevice is the only Int defaulting to 1.
 */
data class MicBean (
    var userId : String = "0", // 或麦上人的id
    var operateType : String = "micOff", //操作类型，主要有“micOff” 下麦, “micOn” 上麦, “initOns” 房间内初始有上麦的同学
    var muteStatus : Int = 0, // 静音状态 0-没有静音，1-静音
    var cameraStatus : Int = 0, // 是否打开摄像头
    var speakType : String = "1", // 上麦状态 “0”-上麦，“1”-下麦  ??
    var like : Int = 0, // 点赞数量   ??
    var handUp : Int = 0, // 是否被举手   ??
    var answeredList : String = "",
    var lay : LayBean = LayBean(), // 视频流 窗口
    var online : Int = 0, // 在线状态  0:离线  1:在线
    var micOn : Int = 0, //上麦状态 0:没上麦  1:上麦
    var upon : Int = 0, // 是否请要上麦
    var bell : Int = 0, // 是否点击铃铛
    var apply : Int = 0, // 是否申请上麦
    var autoMicOn : Int = 0, // 是否直播老师自动点击的上麦
    var cameraDevice : Int = 1 // 希沃摄像头
)
