package com.lorvenor.beidou_android.bean.response

/**
 * 登录成功之后获取的bean
 */
data class ResultModel(var code: Int=0, var msg: String="", var data: LoginResponseModel=LoginResponseModel())
