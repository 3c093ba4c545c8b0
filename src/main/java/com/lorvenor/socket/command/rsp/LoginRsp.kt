package com.lorvenor.socket.command.rsp

import com.lorvenor.socket.command.bean.UserInfo

/**
 * Describe: 登录
 */
data class LoginRsp(
    /**
     * 声网APPID
     */
    var agoraAPPId: String = "",
    /**
     * 课堂状态
     */
    var classStatus: Int = 0,
    var serverTime: String = "",

    /**
     * 配置信息
     */
    var classConfig: CourseConfigRsp = CourseConfigRsp(),
    /**
     * 老师信息
     */
    var teacherInfo: UserInfo = UserInfo(),
    /**
     * 用户信息
     */
    var user: UserInfo = UserInfo()
)
