package com.lorvenor.socket.command.ntf

import com.lorvenor.socket.command.bean.LikeBean

/** 点赞通知 */
data class LikeIncrNtf(var list: List<LikeBean> = arrayListOf())
