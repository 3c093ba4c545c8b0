package com.lorvenor.socket.command.ntf

/** 聊天开关: 0 禁言, 1 开启 */
data class ChatOperateNtf(var chatOn: Int = 1)
