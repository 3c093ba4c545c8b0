/*
 * Holds one drawn element as a mutable record whose fields all have defaults, so it can be built
 * empty and filled in; points, pressures and offset are kept as strings.
 */
package com.lorvenor.socket.command.bean

/**
 * As a data class, equality compares every field, so two elements with the same elementId but
 * different points are unequal.
 */
data class Element(
    var type: String = "pen",
    var color: String = "#000000",
    var elementId: Int = 0,
    var pen: Float = 2f,
    var points: String = "",
    var pressures: String = "",
    var text: String = "",
    var font: Float = 20f,
    var userId: String = "0",
    var origincanvaswidth: Int = 1840,
    var offset: String = "",
    var isComplete: Boolean = true,

    var brushsize: String = "",
    var fillcolor: Boolean = false,
    var operateFlag: Int = 0,

    var url: String = "",
    var properties: Int = 0,
    var pensize:Double = 0.0,
    var fontsize: Double = 0.0,
    var pressuresizes: String = "",
    var linetype: Int = 0,
)
