package com.lorvenor.socket.command.bean

/**
 * @property total Int 传递的总人数,包括助教
 * @property online Int 在线人数，学生和学生
 * @property onmic Int 上麦的学生人数
 */
 class BeatPersonState(
        var total: Int=0,
        var online: Int=0,
        var onmic: Int=0)
