package com.lorvenor.socket.command.bean

/** 拉取聊天历史的请求, 无参数 */
class PullChatBean
