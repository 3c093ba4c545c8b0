package com.lorvenor.beidou_android.page

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import com.google.gson.Gson
import com.lorvenor.beidou_android.R
import com.lorvenor.beidou_android.base.BaseActivity
import com.lorvenor.beidou_android.base.getAPI
import com.lorvenor.beidou_android.bean.request.ScreenCodeBody
import com.lorvenor.beidou_android.utils.ToastUtils

/**
 * Screen sharing: the user types the share code that a display shows; the backend opens a share
 * session for it, which goes back to the caller as the JSON of AgoraInfo (extra "AgoraInfo").
 */
class ScreenCodeActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_screen_code)
        val etCode = findViewById<EditText>(R.id.et_screen_code)
        findViewById<View>(R.id.tv_screen_cancel).setOnClickListener { finish() }
        findViewById<View>(R.id.btn_screen_share).setOnClickListener {
            loadingView.showDialog()
            getAPI().shareScreen(ScreenCodeBody(etCode.text.toString().trim())).enqueue(mCallback {
                runOnUiThread {
                    loadingView.dismissDialog()
                    val info = it.data
                    if (it.code == 0 && info != null) {
                        setResult(RESULT_OK, Intent().putExtra("AgoraInfo", Gson().toJson(info)))
                        finish()
                    } else {
                        ToastUtils.showSingleToast(it.msg)
                    }
                }
            })
        }
    }
}
