package com.lorvenor.beidou_android.login

import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import com.lorvenor.beidou_android.R
import com.lorvenor.beidou_android.base.BaseActivity
import com.lorvenor.beidou_android.base.getAPI
import com.lorvenor.beidou_android.bean.request.AuthRequestBody
import com.lorvenor.beidou_android.utils.StringUtils
import com.lorvenor.beidou_android.utils.ToastUtils

/**
 * Binds a WeChat account that has no member yet to a phone: the number typed here gets an SMS
 * code, and the code screen (with the WeChat access_token and openid) finishes the binding.
 */
class BindWXActivity : BaseActivity() {

    // Taps on the title; the build info dialog appears after five of them
    var titleTaps = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bind_wx)
        val accessToken = intent.getStringExtra("access_token")
        val openid = intent.getStringExtra("openid")
        val phoneView = findViewById<EditText>(R.id.et_bind_phone)
        findViewById<android.view.View>(R.id.tv_bind_title).setOnClickListener(BindWXClickListener(this))
        findViewById<android.view.View>(R.id.btn_bind_next).setOnClickListener {
            val phone = phoneView.text.toString().trim()
            if (!StringUtils.isMoblie(phone)) {
                ToastUtils.showSingleLongToast(R.string.tip_login_input_correct_phone)
                return@setOnClickListener
            }
            loadingView.showDialog()
            getAPI().getAuthCode(AuthRequestBody(phone)).enqueue(mCallback {
                loadingView.dismissDialog()
                if (it.code != 0) {
                    ToastUtils.showSingleToast(it.msg)
                    return@mCallback
                }
                startActivity(Intent(this, LoginForAuthActivity::class.java)
                        .putExtra("phone", phone)
                        .putExtra("access_token", accessToken)
                        .putExtra("openid", openid))
                finish()
            })
        }
    }
}
