package com.lorvenor.socket.command.bean

/** 点赞: 用户与其点赞总数 */
data class LikeBean(
    var userId: String = "",
    var like: Int = 0
)
