/*
 * Holds one desk's state in a mutable data class; every property has a default, so an instance can
 * be built with no arguments and filled in later.
 */
package com.lorvenor.socket.command.bean

/**
 * Each instance gets its own new TrailBean and LayBean, and text fields start empty except
 * podiumType ("desk") and pptType ("1").
 */
data class DeskTypeBean(var active: Boolean = true,
                        var podiumType: String = "desk",
                        var board: TrailBean = TrailBean(),
                        var url: String = "",
                        var userId: String = "",
                        var page: String = "",
                        var totalPages: String = "",
                        var videoType: String = "",


                        var deviceId: String = "",
                        var lastDrawAt: String = "",
                        var operatorId: String = "",
                        var pagekey: String = "",
                        var pptType: String = "1",
                        var title: String = "",
                        var numberList: String = "",
                        var podiumKey: String = "",
                        var lay: LayBean = LayBean()

                     )
