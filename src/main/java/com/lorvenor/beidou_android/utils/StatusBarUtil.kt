package com.lorvenor.beidou_android.utils

import android.app.Activity

object StatusBarUtil {
    fun setStatusBarColor(activity: Activity, color: Int) {
        activity.window.statusBarColor = color
    }
}
