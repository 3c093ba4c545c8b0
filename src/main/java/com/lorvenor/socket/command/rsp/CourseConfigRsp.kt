package com.lorvenor.socket.command.rsp

import com.lorvenor.socket.command.bean.AgoraConfig
import com.lorvenor.socket.command.bean.CameraConfig
import com.lorvenor.socket.command.bean.GlobalSwitchConfig
import com.lorvenor.socket.command.bean.ScreenShareConfig
import com.lorvenor.socket.command.bean.StudentCameraConfig

/**
 * Describe: 课堂配置
 */
data class CourseConfigRsp(
    /**
     * 全局开关
     */
    var func: GlobalSwitchConfig = GlobalSwitchConfig(),
    /**
     * 声网配置
     */
    var agoraConfig: AgoraConfig = AgoraConfig(),
    /**
     * 屏幕采集，配置
     */
    var screenShareConfig: ScreenShareConfig = ScreenShareConfig(),
    /**
     * 学生摄像机配置
     */
    var studentCameraConfig: StudentCameraConfig = StudentCameraConfig(),
    /**
     * 摄像机配置
     */
    var cameraConfig: CameraConfig = CameraConfig()
)
