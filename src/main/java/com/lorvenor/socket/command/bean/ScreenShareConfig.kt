package com.lorvenor.socket.command.bean

/** 屏幕采集配置 */
class ScreenShareConfig
