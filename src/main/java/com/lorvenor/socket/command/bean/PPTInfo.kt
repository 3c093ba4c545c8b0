package com.lorvenor.socket.command.bean

/** PPT 地址 (可含 {page}), 当前页与总页数 */
data class PPTInfo(
    var url: String = "",
    var page: String = "",
    var totalPages: String = ""
)
