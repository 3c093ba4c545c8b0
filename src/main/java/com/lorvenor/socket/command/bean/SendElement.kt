/*
 * Describes one drawing element as plain values, defaulting to a black pen with no points.
 */
package com.lorvenor.socket.command.bean

data class SendElement(
        var type: String = "pen",
        var color: String = "#000000",
        var pen: Int = 2,
        var points: String = "",
        var pensize: Double = 0.0

)
