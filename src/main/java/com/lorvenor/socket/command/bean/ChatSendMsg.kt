package com.lorvenor.socket.command.bean

/** 发送的聊天消息 */
data class ChatSendMsg(var content: String = "")
