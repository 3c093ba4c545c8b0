package com.lorvenor.socket.command.bean

/** 激光笔的点 "x,y|x,y" (归一化) */
data class Points(var points: String = "")
