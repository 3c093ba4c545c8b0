package com.lorvenor.socket.command.rsp

import com.lorvenor.socket.command.bean.ChatMsg

/** 聊天历史 */
data class ChatHistoryRsp(var list: List<ChatMsg>? = arrayListOf())
