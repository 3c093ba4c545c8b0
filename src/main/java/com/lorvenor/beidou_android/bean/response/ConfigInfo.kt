/*
 * Holds configuration values, mostly strings, plus a nested ConfigInfoReqBody under header and an
 * RtmGateWayDataIpModel under rtm; every property is mutable and defaulted, so an instance can
 * start empty and be filled in later.
 */
package com.lorvenor.beidou_android.bean.response

import com.lorvenor.beidou_android.bean.request.ConfigInfoReqBody

/**
 * Since every parameter has a default, Kotlin also generates a no-argument constructor, and unset
 * strings stay empty rather than null.
 */
data class ConfigInfo(
        var online: String = "",
        var url: String = "",
        var curriculumList: String = "",
        var find: String = "",
        var order: String = "",
        var smallClass: String = "",
        var improveInfo: String = "",
        var header: ConfigInfoReqBody = ConfigInfoReqBody(),
        var rtm:RtmGateWayDataIpModel = RtmGateWayDataIpModel(),
        var policy: String = "",//用户服务协议
        var privacy: String = "", //应用隐私政策
        var wx_app_id: String = "", //微信应用id
        var answerDetails:String = "",//作答详情
        var answerCard:String = "",//作答卡片
        var myAnswer:String = "",//我的作答
        var classroomPractice:String = "",//课堂练习
        var answerStatistics:String = "",//作答统计
        var partAdegpc:String = "",
        var teachStage:String = "",
        var retrievePassword:String = "",
        var accessCode:String = "",
        var chat:String = ""
)
