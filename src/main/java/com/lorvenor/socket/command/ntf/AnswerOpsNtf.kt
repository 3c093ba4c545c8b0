package com.lorvenor.socket.command.ntf

/**
 * 答题操作
 * @property operateMode String on, stop, off
 * @property operateType String partAdegpc, answerStatistics, answerDetails, myAnswer
 * @property scheduleId String
 * @property numberList String 题号
 */
data class AnswerOpsNtf(
    var operateMode: String = "",
    var operateType: String = "",
    var scheduleId: String = "",
    var numberList: String = ""
)
