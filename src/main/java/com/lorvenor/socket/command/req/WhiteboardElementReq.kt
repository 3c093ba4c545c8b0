package com.lorvenor.socket.command.req

import com.lorvenor.socket.command.bean.SendElement

/**
 * Describe: 操作白板元素
 */
data class WhiteboardElementReq(
        /**
         * 操作类型，默认为 add
         */
        var operateType: String = "add",
        /**
         * 客户端的画笔id
         */
        var elementId: Int = 0,
        /**
         * 画笔、图形、等对象
         */
        var element: SendElement = SendElement(),
        /**
         * 操作标记
         */
        var operateFlag: Int = 0,
        /**
         * 目标白板的key
         */
        var pagekey: String = "",
        /**
         * 讲台类型
         */
        var podiumType: String = "",
        /**
         * 讲台的key
         */
        var podiumKey: String = ""
)
