/*
 * The activity finishes sign-in with an SMS code sent to the phone number passed in the intent: it
 * requests the code, runs the resend countdown on btnCode, and submits once the code field reports
 * complete. When both the access_token and openid extras are present, onCreate treats the code as
 * already sent and the submit goes to wxBind; otherwise it requests a code itself and the submit
 * goes to loginForPhone. Either success stores the returned tokens, member and rtm in SP, opens
 * EditUserInfoActivity or MainActivity, and finishes. onResume checks the clipboard for a
 * six-digit code to fill in, and an ObtainCodeEvent from the event bus re-enables btnCode.
 */
package com.lorvenor.beidou_android.login

import android.content.ClipData
import android.content.ClipDescription
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.inputmethod.InputMethodManager
import com.lorvenor.beidou_android.R
import com.lorvenor.beidou_android.base.BaseActivity
import com.lorvenor.beidou_android.base.BaseApplication
import com.lorvenor.beidou_android.base.SP
import com.lorvenor.beidou_android.base.getAPI
import com.lorvenor.beidou_android.bean.request.AuthRequestBody
import com.lorvenor.beidou_android.bean.request.LoginForPhoneRequestBody
import com.lorvenor.beidou_android.bean.request.WXLoginBody
import com.lorvenor.beidou_android.bean.response.RemoteResponse
import com.lorvenor.beidou_android.dialog.BottomInfoDialog
import com.lorvenor.beidou_android.event.EventConstant
import com.lorvenor.beidou_android.event.IBus
import com.lorvenor.beidou_android.page.EditUserInfoActivity
import com.lorvenor.beidou_android.page.MainActivity
import com.lorvenor.beidou_android.utils.CountDownTimer
import com.lorvenor.beidou_android.utils.LogUtils
import com.lorvenor.beidou_android.utils.Resource
import com.lorvenor.beidou_android.utils.StringUtils
import com.lorvenor.beidou_android.utils.ToastUtils
import com.lorvenor.fuxi.FXLoginActivity
import java.util.Timer
import java.util.TimerTask
import kotlinx.android.synthetic.main.activity_login_auth.*
import org.greenrobot.eventbus.Subscribe
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LoginForAuthActivity : BaseActivity() {

    /**
     * phone, access_token and openid are filled once from intent extras in onCreate and read by
     * every request; access_token and openid both non-empty select the wxBind path.
     */
    var phone = ""
    var access_token = ""
    var openid=""


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login_auth)




        // A missing extra reads as an empty string, so the isNotEmpty checks below fail for absent
        // extras.
        phone = intent.getStringExtra("phone") ?: ""

        // A different stored number clears the shared CountDownTimer.sLoginCountDownTimer before
        // loginCountDownTimer runs below, so the old number's wait is not reused; the same number
        // leaves it in place.
        if (SP.loginPhone.isNotEmpty() && SP.loginPhone != phone) {
            CountDownTimer.sLoginCountDownTimer = null
        }
        access_token = intent.getStringExtra("access_token") ?: ""
        openid = intent.getStringExtra("openid") ?: ""


        // Must follow the comparison above, since it overwrites the value compared there.
        SP.loginPhone=phone
        CountDownTimer.loginCountDownTimer(btnCode, false, R.drawable.common_btn_color_transparent_radius_5_selector)

        // With both values present no code request is made here; the screen shows the bind title
        // and the sent-to-phone tip and starts the countdown as if a code had just arrived.
        if (StringUtils.isNotEmpty(access_token) && StringUtils.isNotEmpty(openid)){
            tv_big_title.setText(R.string.wx_bind_phone)
            tvLoginInputPhone.setText(String.format(Resource.tip(this, R.string.tip_send_sms_success_to_phone),phone))
            obtainCodeSuccess()
        }else{
            initCode()
        }

        initView()

    }

    private fun initView() {
        btnCode.setOnClickListener {
            initCode()
        }
        // A request is sent only when the listener reports complete; text is the entered code.
        vcLoginInputCode.setOnTextChangeListener { text, complete ->

            if (complete) {
                loadingView.showDialog()
                if (StringUtils.isNotEmpty(access_token) && StringUtils.isNotEmpty(openid)){
                    // The callback dismisses the loading dialog first, so every outcome, error
                    // included, hides it.
                    getAPI().wxBind(WXLoginBody(phone,text,openid,access_token)).enqueue(mCallback {

                                LogUtils.d("zcl", "wxBind")
                                loadingView.dismissDialog()

                                // A nonzero code is an error. Its msg is split at the full-width
                                // comma, so "A，B" shows A as info and B as info2, and any text
                                // after a second comma is dropped. The code field is then cleared
                                // for another try.
                                if (it.code != 0) {
                                    if (StringUtils.isNotEmpty(it.msg)) {
                                        val parts = it.msg.split("，")
                                        if (parts.size > 1) {
                                            BottomInfoDialog.getInstance(this).setInfo(parts[0]).setInfo2(parts[1]).show()
                                        } else {
                                            BottomInfoDialog.getInstance(this).setInfo(it.msg).show()
                                        }
                                    }
                                    vcLoginInputCode.setText("")
                                    return@mCallback
                                }

                                val d = it.data

                                // All four SP writes happen before navigation, so the next
                                // activity finds the session already stored.
                                SP.token = d.access_token
                                SP.user = d.member
                                SP.refreshToken=d.refresh_token
                                SP.rtm = d.rtm

                                // is_new_member equal to 1 opens profile editing; any other value
                                // opens MainActivity. finish then removes this screen from the
                                // back stack.
                                if (d.is_new_member == 1){
                                    startActivity(Intent(this@LoginForAuthActivity, EditUserInfoActivity::class.java))
                                }else{
                                    // app-type check, fixed at build time
                                    if ("FXHD" == "FXHD") {
                                        startActivity(Intent(this@LoginForAuthActivity, MainActivity::class.java))
                                    } else {
                                        startActivity(Intent(this@LoginForAuthActivity, MainActivity::class.java))
                                    }

                                }
                                finish()

                            })
                }else {


                    // The phone login differs from the bind path only in showing errors as a
                    // single toast of msg.
                    getAPI().loginForPhone(LoginForPhoneRequestBody(phone, text)).enqueue(mCallback {

                                LogUtils.d("zcl", "loginForPhone")
                                loadingView.dismissDialog()
                                if (it.code != 0) {
                                    ToastUtils.showSingleToast(it.msg)
                                    vcLoginInputCode.setText("")
                                    return@mCallback
                                }

                                val d = it.data

                                SP.token = d.access_token
                                SP.user = d.member
                                SP.refreshToken = d.refresh_token
                                SP.rtm = d.rtm

                                if (d.is_new_member == 1){
                                    startActivity(Intent(this@LoginForAuthActivity, EditUserInfoActivity::class.java))
                                }else{
                                    // app-type check, fixed at build time
                                    if ("FXHD" == "FXHD") {
                                        startActivity(Intent(this@LoginForAuthActivity, MainActivity::class.java))
                                    } else {
                                        startActivity(Intent(this@LoginForAuthActivity, MainActivity::class.java))
                                    }

                                }
                                finish()

                            })
                }


            }
        }
        vcLoginInputCode.requestFocus()
        // The keyboard toggle runs 100 ms later on a Timer thread, after requestFocus has taken
        // effect; the timer ends with its one task.
        val timer = Timer()
        timer.schedule(object : TimerTask() {
            override fun run() {
                val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS)
                timer.cancel()
            }
        }, 100)
    }


    /**
     * Matches only one or more ASCII digits 0-9, so an empty string gives false.
     */
    fun isDigit(strNum: String): Boolean {
        return strNum.matches("[0-9]+".toRegex())
    }


    //    当界面获得焦点的时候，即该界面刚刚初始化或者由被覆盖状态转为覆盖状态。
    override fun onResume() {
        super.onResume()
        // The clipboard check runs 500 ms after each resume, so returning from another app checks
        // it again every time.
        BaseApplication.delayPost(500) {
            copydata(this@LoginForAuthActivity)
        }

    }

    /**
     * Only the first item of a plain-text clip is read. Six ASCII digits such as "123456" go into
     * the code field, while "12345" or "12a456" are ignored. A match is removed from the clipboard
     * first: on API 28 and up with clearPrimaryClip, and below that by setting an empty plain-text
     * clip.
     */
    private fun copydata(context: Context?) {
        val clipboard = context!!.getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
        if (!clipboard.hasPrimaryClip()) {
        } else
            if (!clipboard.primaryClipDescription!!.hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
                return
            } else {
                val item: ClipData.Item? = clipboard.primaryClip?.getItemAt(0)
                val text: CharSequence? = item?.text
                if (text == null || text.toString() == "") return
                //赋值
                if (text != null && text.toString().length == 6 && isDigit(text.toString())) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        clipboard.clearPrimaryClip()
                    } else {
                        val clipData = ClipData.newPlainText(null, null)
                        clipboard.setPrimaryClip(clipData)
                    }

                    vcLoginInputCode.setText(text.toString())
                }
            }
    }

    /**
     * 验证码
     */
    private fun initCode() {
        // AuthRequestBody carries only phone. An empty phone still sends the request, but the
        // sent-to-phone tip is skipped on success.
        getAPI().getAuthCode(AuthRequestBody(phone)).enqueue(object : Callback<RemoteResponse> {

            override fun onResponse(call: Call<RemoteResponse>, response: Response<RemoteResponse>) {
                // An error status or a refusal sent no code: it is told as a failure.
                if (response.body()?.code != 0) {
                    // Forwarding to onFailure gives one error path. A null body also lands here,
                    // because a null code differs from 0.
                    onFailure(call, IllegalStateException(response.body()?.msg))
                    return
                }
                if (StringUtils.isNotEmpty(phone)) {
                    tvLoginInputPhone.text = String.format(Resource.tip(this@LoginForAuthActivity, R.string.tip_send_sms_success_to_phone), phone)
                }
                obtainCodeSuccess()
            }

            // A failure only shows a toast and re-enables the input; the countdown is not started.
            override fun onFailure(call: Call<RemoteResponse>, t: Throwable) {
                ToastUtils.showSingleToast(R.string.tip_obtain_sms_fail)
                vcLoginInputCode.isEnabled = true
            }
        })


    }


    /**
     * Reached only through the ObtainCodeEvent subscription below.
     */
    private fun checkCodeStatus() {
        btnCode.isEnabled = true
    }

    /**
     * Back always opens FXLoginActivity and finishes this screen. When an access_token was given,
     * the shared countdown is cleared first, so a later attempt starts without it.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        if (StringUtils.isNotEmpty(access_token)){
            CountDownTimer.sLoginCountDownTimer = null
        }

        startActivity(Intent(this@LoginForAuthActivity, FXLoginActivity::class.java))
        finish()

    }

    override fun useEventBus(): Boolean {
        return true
    }

    /**
     * Used by the WeChat path in onCreate and by a successful code request. The countdown is
     * started with true here, whereas onCreate passes false.
     */
    private fun obtainCodeSuccess() {
        CountDownTimer.loginCountDownTimer(btnCode, true, R.drawable.common_btn_color_transparent_radius_5_selector)
        ToastUtils.showSingleToast(R.string.tip_obtain_sms_success)
    }

    /**
     * Events with any other tag are ignored.
     */
    @Subscribe
    fun onEvent(event: IBus.IEvent) {
        val tag = event.tag
        if (tag == EventConstant.ObtainCodeEvent_Tag) {
            checkCodeStatus()
        }
    }

}
