package com.lorvenor.beidou_android.utils

import java.security.MessageDigest

object MD5Utils {
    /** The MD5 of the text's UTF-8 bytes, as 32 lower-case hex digits. */
    fun stringToMD5(text: String): String =
        MessageDigest.getInstance("MD5").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }
}
