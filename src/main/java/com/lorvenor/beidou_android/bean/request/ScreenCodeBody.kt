package com.lorvenor.beidou_android.bean.request

/** The share code of the display that the screen is shared to. */
data class ScreenCodeBody(var code: String = "")
