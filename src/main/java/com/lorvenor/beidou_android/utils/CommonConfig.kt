package com.lorvenor.beidou_android.utils

import com.google.gson.Gson

/** Base of the objects sent as JSON. */
open class CommonConfig {
    fun toJson(): String = Gson().toJson(this)
}
