package com.lorvenor.socket.command.ntf

import com.lorvenor.socket.command.bean.UserInfo

/** 麦序更新 */
data class MicListUpdateNtf(var list: List<UserInfo> = arrayListOf())
