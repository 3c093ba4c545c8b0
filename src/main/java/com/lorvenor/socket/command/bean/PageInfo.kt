/*
 * Mutable page record where page is kept as a String defaulting to "0".
 */
package com.lorvenor.socket.command.bean

data class PageInfo(
    var lastDrawAt : String = "",
    var page : String = "0",
    var pagekey : String = "",
    var fromDrawAt : String = "",
    var elemCount : Int = 0
)
