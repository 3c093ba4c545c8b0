package com.lorvenor.socket.command.bean

/**
 * 讲台的类型
 */
data class PodiumType(
    var podiumType : String = "desk", //讲台的类型
    var page : String = "",
    var pagekey : String = "",
    var podiumKey : String = "" //区分那一保开的讲台
)
