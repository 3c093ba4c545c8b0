package com.lorvenor.beidou_android.view

import android.content.Context
import android.util.AttributeSet
import wendu.dsbridge.DWebView

/** The app's web view; state marks a page that runs an answer session. */
class PWebView(context: Context, attrs: AttributeSet?) : DWebView(context, attrs) {
    var state = false
}
