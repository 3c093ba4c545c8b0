package com.lorvenor.beidou_android.bean.response

import com.lorvenor.beidou_android.bean.login.User

/**
 *  登录成功之后用的
 *  获取用户信息
 */
data class UserInfoModel(var code: Int=0, var status: Boolean=true, var data: User=User())
