package com.lorvenor.socket.command.ntf

import com.lorvenor.socket.command.bean.PageInfo

/**
 * 翻页通知
 */
data class WhiteBoardPageOpsNtf(
    //当前操作页信息
    var currentPage: PageInfo = PageInfo(),
    //操作类型
    var operate: String = "",
    //当前页码
    var page: String = "1",
    //当前页Key
    var pagekey: String = "",
    //讲台类型
    var podiumType: String = "board",
    //讲台Key
    var podiumKey: String = "",
    //地址
    var url: String = ""
)
