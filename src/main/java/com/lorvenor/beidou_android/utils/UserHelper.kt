package com.lorvenor.beidou_android.utils

import com.lorvenor.beidou_android.base.SP

object UserHelper {
    /** Ends the session: the tokens, the member and the classroom address are forgotten. */
    fun logout() {
        SP.token = ""
        SP.refreshToken = ""
        SP.user = null
        SP.rtm = null
    }
}
