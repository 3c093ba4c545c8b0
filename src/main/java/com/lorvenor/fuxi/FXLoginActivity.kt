/*
 * Phone-number login screen. It restores a saved number, enables the code button only while the
 * field holds non-blank text, and on tap requires the protocol checkbox and a valid mobile number
 * before handing the number to LoginForAuthActivity. WeChat login and password login are the other
 * exits, and every exit also finishes this activity. A spannable protocol line opens H5Page with
 * URLs taken from SP.configInfo. checkCodeStatus is the shared step that keeps the button in line
 * with etLoginInputPhone, both at startup and on every edit.
 */
package com.lorvenor.fuxi

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.Button
import com.lorvenor.beidou_android.R
import com.lorvenor.beidou_android.base.BaseActivity
import com.lorvenor.beidou_android.base.BaseApplication
import com.lorvenor.beidou_android.base.SP
import com.lorvenor.beidou_android.dialog.PageSingleBtnDialog
import com.lorvenor.beidou_android.login.LoginForAuthActivity
import com.lorvenor.beidou_android.page.H5Page
import com.lorvenor.beidou_android.utils.InputFilterUtils
import com.lorvenor.beidou_android.utils.StringUtils
import com.lorvenor.beidou_android.utils.ToastUtils
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import kotlinx.android.synthetic.main.activity_login_fx.*

class FXLoginActivity : BaseActivity() {

    // Taps on the info view; the build info dialog appears after five of them
    var infoTaps = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login_fx)

        // The saved number is filled in before the watcher is attached, so the watcher does not
        // fire for it; checkCodeStatus is called directly to enable the button for the restored
        // text.
        if (SP.loginPhone.isNotEmpty()) {
            etLoginInputPhone.setText(SP.loginPhone)
            checkCodeStatus()
        }

        etLoginInputPhone.addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // Runs on every edit, so the button tracks whether the trimmed text is blank; format
            // is checked only when the button is tapped.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                checkCodeStatus()
            }

            override fun afterTextChanged(s: Editable?) {

            }
        })

        findViewById<Button>(R.id.btnCode).setOnClickListener {
            // The checkbox is checked first, so even a valid number is refused until the protocol
            // is accepted.
            if (!cb_login.isChecked) {
                ToastUtils.showSingleToast(getString(R.string.fx_protocol_check))
                return@setOnClickListener
            }
            val phone = etLoginInputPhone.text.toString().trim()
            // The trimmed text must be non-empty and pass StringUtils.isMoblie; input of only
            // spaces trims to "" and gets the long toast instead.
            if (phone.isNotEmpty() && StringUtils.isMoblie(phone)){
                startActivity(Intent(this@FXLoginActivity, LoginForAuthActivity::class.java).putExtra("phone", phone))
                // Finishing here means pressing back on the auth screen does not return to this
                // one.
                finish()
            } else {
                ToastUtils.showSingleLongToast(R.string.tip_login_input_correct_phone)
            }
        }
        view_info.setOnClickListener {
            // The first five taps only count up; the sixth and every later tap opens the dialog,
            // because infoTaps is never reset.
            if (infoTaps < 5) {
                infoTaps ++
            } else {
                // The dialog body has three lines: version name, a fixed API address and the
                // channel.
                val info = BaseApplication.appVersionName + "\n" + "https://api.learning.example" + "\n" + BaseApplication.channel
                PageSingleBtnDialog.getInstance(this)
                        .setTitleText("Info")
                        .setContentText(info)
                        .setBtnListener(View.OnClickListener { })
                        .show()
            }

        }

        btn_wx_login.setOnClickListener {
            initWxLogin()
        }

        tv_password_login.setOnClickListener{
            startActivity(Intent(this@FXLoginActivity, FXLoginForPasswordActivity::class.java))
            finish()
        }

        etLoginInputPhone.onFocusChangeListener = View.OnFocusChangeListener { view, hasFocus ->
            if (hasFocus) {
                ll_number.setBackgroundResource(R.drawable.et_login_blue_bg_radius_25)
            } else {
                ll_number.setBackgroundResource(R.drawable.et_login_grey_bg_radius_25)
            }
        }
        InputFilterUtils.setEditTextInhibitInputSpaChat(etLoginInputPhone)

        userProtocol()
    }

    // The shared WeChat API object is created and registered only when BaseApplication.wxApi is
    // still null, so later taps reuse it.
    private fun initWxLogin() {
        if (BaseApplication.wxApi == null) {
            val appId = SP.configInfo?.wx_app_id
            BaseApplication.wxApi = WXAPIFactory.createWXAPI(this,appId, true)
            BaseApplication.wxApi?.registerApp(appId)
        }
        // The !! depends on the block above having assigned wxApi.
        if (!BaseApplication.wxApi!!.isWXAppInstalled) {
            ToastUtils.showSingleToast("您还未安装微信客户端,请安装后使用本功能")
            return
        }
        // Sends an auth request with the snsapi_userinfo scope and a fixed state value. The
        // response does not come back here, because this activity finishes right after sending.
        val sendAuth = SendAuth.Req()
        sendAuth.scope = "snsapi_userinfo"
        sendAuth.state = "FXHD"
        BaseApplication.wxApi?.sendReq(sendAuth)
        finish()
    }

    // Builds the start text, then each protocol name as a clickable coloured span, with the "and"
    // text between names; for names A and B this gives start + A + and + B. Only index 0 (policy)
    // and index 1 (privacy) get extras, so any further entry opens H5Page without a URL.
    private fun userProtocol() {
        val start = getText(R.string.fx_protocol_start)
        val end = getText(R.string.fx_protocol_and)
        val protocol = resources.getStringArray(R.array.fx_protocol_name_array)
        val builder = SpannableStringBuilder(start)
        protocol.forEachIndexed { index, s ->
            val ss = SpannableStringBuilder(s)
            ss.setSpan(object : ClickableSpan() {
                override fun onClick(view: View) {
                    val intent = Intent(this@FXLoginActivity, H5Page::class.java)
                    if (index == 0) {
                        intent.putExtra("from-key", 14)
                        intent.putExtra("url", SP.configInfo?.policy)
                    } else if (index == 1){
                        intent.putExtra("from-key", 15)
                        intent.putExtra("url", SP.configInfo?.privacy)
                    }
                    startActivity(intent)
                }

                override fun updateDrawState(ds: TextPaint) {
                    // With the underline removed, the link is shown only by the colour span set
                    // below.
                    ds.isUnderlineText = false //去下划线

                }
            }, 0, s.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

            ss.setSpan(ForegroundColorSpan(resources.getColor(R.color.fx_def_color)), 0, s.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            builder.append(ss)
            // The separator is appended only between names, never after the last one.
            if (index != protocol.size - 1) {
                builder.append(SpannableStringBuilder(end))
            }
        }
        tv_user_protocol.setText(builder)
        // Without LinkMovementMethod, the ClickableSpans would not receive taps.
        tv_user_protocol.movementMethod = LinkMovementMethod.getInstance()
    }

    // Blank or space-only input disables the button and shows the plain background; any other text
    // enables it with the focus background.
    private fun checkCodeStatus() {
        val phone = etLoginInputPhone.text.toString()
        if (StringUtils.isEmpty(phone.trim())) {
            btnCode.setBackgroundResource(R.drawable.btn_bg_color_blue_25)
            btnCode.isEnabled = false
        } else {
            btnCode.setBackgroundResource(R.drawable.btn_bg_color_blue_foucs_25)
            btnCode.isEnabled = true
        }
    }
}
