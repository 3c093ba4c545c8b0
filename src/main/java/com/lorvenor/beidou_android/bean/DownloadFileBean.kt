package com.lorvenor.beidou_android.bean

/** The file a page asks to download. */
data class DownloadFileBean(var url: String = "")
