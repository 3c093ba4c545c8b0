package com.lorvenor.beidou_android.view

import android.content.Context
import android.util.AttributeSet
import android.widget.ProgressBar

/** The spinning loading mark of the loading dialog. */
class PLoading(context: Context, attrs: AttributeSet?) : ProgressBar(context, attrs)
