package com.lorvenor.beidou_android.utils

import android.widget.TextView
import com.lorvenor.beidou_android.R
import com.lorvenor.beidou_android.event.BusProvider
import com.lorvenor.beidou_android.event.EventConstant
import com.lorvenor.beidou_android.event.js2native.CommonEvent

/**
 * The SMS code countdown, one for all screens: while it runs the code button shows the seconds
 * left and stays disabled; at the end it asks for a new code and the ObtainCodeEvent lets the
 * screen enable it again.
 */
object CountDownTimer {
    private const val MILLIS = 60_000L

    var sLoginCountDownTimer: android.os.CountDownTimer? = null
    private var secondsLeft = 0
    private var view: TextView? = null

    /** Shows the countdown on view: start begins a new one, otherwise one that runs is shown again. */
    fun loginCountDownTimer(view: TextView, start: Boolean, bgRes: Int) {
        this.view = view
        view.setBackgroundResource(bgRes)
        if (start) {
            sLoginCountDownTimer?.cancel()
            secondsLeft = (MILLIS / 1000).toInt()
            sLoginCountDownTimer = object : android.os.CountDownTimer(MILLIS, 1000) {
                override fun onTick(millisUntilFinished: Long) {
                    secondsLeft = ((millisUntilFinished + 999) / 1000).toInt()
                    show()
                }

                override fun onFinish() {
                    sLoginCountDownTimer = null
                    show()
                    BusProvider.getBus().post(CommonEvent(EventConstant.ObtainCodeEvent_Tag))
                }
            }.start()
        }
        show()
    }

    private fun show() {
        val v = view ?: return
        if (sLoginCountDownTimer == null) {
            v.setText(R.string.tip_get_code_again)
        } else {
            v.isEnabled = false
            v.text = v.context.getString(R.string.tip_code_seconds, secondsLeft)
        }
    }
}
