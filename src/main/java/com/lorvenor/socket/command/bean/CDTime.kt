package com.lorvenor.socket.command.bean

/** 倒计时剩余秒数 */
data class CDTime(var leftSeconds: Long = 0L)
