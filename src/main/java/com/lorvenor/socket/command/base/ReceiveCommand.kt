package com.lorvenor.socket.command.base

import com.google.gson.JsonObject

/**
 * A frame received from the classroom server; json is the payload the handlers parse by cType.
 */
data class ReceiveCommand(
    var cType: String = "",
    var classId: String = "",
    var userId: String = "",
    var seqNo: String = "",
    var retCode: Int = 0,
    var json: JsonObject = JsonObject()
)
