package com.lorvenor.socket.command.ntf

/** 抢答结果: 抢到的用户 */
data class RaceAnswerNtf(var gotBell: String = "")
