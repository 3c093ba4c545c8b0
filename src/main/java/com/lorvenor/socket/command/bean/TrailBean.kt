/*
 * Bundles a list of WhiteboardElementNtf entries with the page and last-draw details they belong
 * to; every field defaults to an empty or zero value.
 */
package com.lorvenor.socket.command.bean

import com.lorvenor.socket.command.ntf.WhiteboardElementNtf

data class TrailBean(
        var trail: List<WhiteboardElementNtf> = ArrayList(),
        var page: String = "",
        var pagekey: String = "",
        var lastDrawAt: String = "",
        var lastDrawId: Int = 0,
        var podiumType: String = "",
        var index: String = ""

)
