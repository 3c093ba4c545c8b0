/*
 * Six mutable numeric fields, all defaulting to zero; MicBean embeds one as lay.
 */
package com.lorvenor.socket.command.bean

data class LayBean (
    var f : Int = 0,
    var i : Long = 0L,
    var x : Double = 0.0,
    var y : Double = 0.0,
    var w : Double = 0.0 ,
    var h : Double = 0.0
    )
