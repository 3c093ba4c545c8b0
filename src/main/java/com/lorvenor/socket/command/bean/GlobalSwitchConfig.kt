/*
 * Groups feature on/off switches in one mutable record, all off by default.
 */
package com.lorvenor.socket.command.bean

/**
 * Data-class equality compares all eight flags, so two configs match only when every switch
 * agrees.
 */
data class GlobalSwitchConfig(
    var multiBoard: Boolean = false, // 多白板
    var h5Player: Boolean = false, // H5播放器
    var screenCapture: Boolean = false, // 屏幕采集
    var checkBoard: Boolean = false,
    var dragCamera: Boolean = false, // 拖拽镜头
    var doubleWB: Boolean = false,
    var chatOnH5: Boolean = false, // 聊天室
    var showRTM: Boolean = false
)
