package com.lorvenor.beidou_android.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout

/** A loading cover laid over a view (a dimmed area with the spinning mark in its centre). */
class PLoadingView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    init {
        setBackgroundColor(Color.parseColor("#66000000"))
        val size = (48 * resources.displayMetrics.density).toInt()
        addView(PLoading(context, null), LayoutParams(size, size, Gravity.CENTER))
    }

    fun showLadingDialog() {
        visibility = VISIBLE
    }

    fun hideLadingDialog() {
        visibility = GONE
    }

    fun isShow(): Boolean = visibility == VISIBLE
}
