package com.lorvenor.beidou_android.utils

import android.content.Context

object Resource {
    fun tip(context: Context, resId: Int): String = context.getString(resId)
}
