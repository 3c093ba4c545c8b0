/*
 * Holds one whiteboard element notification as a mutable data class; every field has a default, so
 * it can be created empty and filled in field by field.
 */
package com.lorvenor.socket.command.ntf

import com.lorvenor.socket.command.bean.Element

/**
 * Defaults give operateType "add", podium "desk", zero counts and ids, blank strings and an empty
 * elementIds array.
 */
data class WhiteboardElementNtf(
        var elemCount: Int = 0,
        var operateType: String = "add",
        var elementId: Int = 0,
        var element: Element = Element(),
        var podium: String = "desk",
        var cElementId: Int = 0,
        var fromDrawAt: String = "",
        var lastDrawAt: String = "",
        var page: String = "",
        var pagekey: String = "",
        var operateFlag: Int = 0,
        var podiumType: String = "",
        var elementIds: Array<Int> = arrayOf()
)
