/*
 * Carries a laser pointer position in element, with podium and podiumType both defaulting to
 * "ppt".
 */
package com.lorvenor.socket.command.ntf

import com.lorvenor.socket.command.bean.Points

data class LaserPenNtf(
    var element: Points =Points(),//当前鼠标位置,返回Laser
    var podium: String ="ppt",//安装操作类型，去确定，这两个参数都是一样的
    var podiumKey: String ="",
    var podiumType: String ="ppt"//安装操作类型，去确定
)
