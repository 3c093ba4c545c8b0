/*
 * Runs the password login screen: the last used account is restored from SP, and the login button
 * is enabled only while both fields hold text after trimming. On login, the trimmed password goes
 * through MD5Utils.stringToMD5 and is sent with the account to loginForPwd. A successful response
 * stores the token, member, refresh token and rtm in SP, then opens EditUserInfoActivity for new
 * members or MainActivity otherwise. The agreement line under the form is built from a string
 * array, and each entry is a tappable link to H5Page. Both the code-login link and Back lead to
 * FXLoginActivity.
 */
package com.lorvenor.fuxi

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.LinkMovementMethod
import android.text.method.PasswordTransformationMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.CompoundButton

import com.lorvenor.beidou_android.R
import com.lorvenor.beidou_android.base.BaseActivity
import com.lorvenor.beidou_android.base.SP
import com.lorvenor.beidou_android.base.getAPI
import com.lorvenor.beidou_android.bean.request.LoginForPwdRequestBody
import com.lorvenor.beidou_android.page.EditUserInfoActivity
import com.lorvenor.beidou_android.page.H5Page
import com.lorvenor.beidou_android.page.MainActivity
import com.lorvenor.beidou_android.utils.InputFilterUtils
import com.lorvenor.beidou_android.utils.MD5Utils
import com.lorvenor.beidou_android.utils.StringUtils
import com.lorvenor.beidou_android.utils.ToastUtils

import kotlinx.android.synthetic.main.activity_login_pw_fx.*

class FXLoginForPasswordActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The layout must be set before any synthetic view such as et_account is touched, because
        // those properties resolve against it.
        setContentView(R.layout.activity_login_pw_fx)

        if (SP.loginAccount.isNotEmpty()) {
            et_account.setText(SP.loginAccount)
            // The text watchers are only attached later, in initView, so setText here does not
            // trigger them; the button state has to be computed directly.
            checkCodeStatus()
        }

        initView()
    }

    private fun initView() {

        // Fills tv_user_protocol with the clickable agreement links.
        userProtocol()

        tv_retrieve_password.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent(this@FXLoginForPasswordActivity, H5Page::class.java)
                intent.putExtra("from-key", 102)
                // If SP.configInfo is null the url extra is null, and H5Page receives no address.
                intent.putExtra("url", SP.configInfo?.retrievePassword)
                startActivity(intent)
            }
        })

        tv_code_login.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                startActivity(Intent(this@FXLoginForPasswordActivity, FXLoginActivity::class.java))
                // Finishing keeps the two login screens from stacking on each other in the back
                // stack.
                finish()
            }
        })

        btn_login.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The agreement checkbox must be ticked before any request is sent; otherwise only
                // a toast is shown.
                if (!cb_login.isChecked) {
                    ToastUtils.showSingleToast(getString(R.string.fx_protocol_check))
                } else {
                    // The dialog is dismissed only inside the response lambda below.
                    loadingView.showDialog()

                    val account = et_account.text.toString().trim()
                    val password = et_password.text.toString().trim()

                    // The account is saved before the request, so it is prefilled on the next
                    // launch even if this login fails.
                    SP.loginAccount = account
                    val pwd = MD5Utils.stringToMD5(password)

                    getAPI().loginForPwd(LoginForPwdRequestBody(account, pwd))
                            .enqueue(mCallback {
                                loadingView.dismissDialog()
                                // A non-zero code is treated as failure: the server message is
                                // shown, nothing is stored in SP, and the user stays on this
                                // screen.
                                if (it.code != 0) {
                                    ToastUtils.showSingleToast(it.msg)
                                    return@mCallback
                                }
                                val d = it.data
                                SP.token = d.access_token
                                SP.user = d.member
                                SP.refreshToken = d.refresh_token
                                SP.rtm = d.rtm
                                // Only is_new_member == 1 routes to profile editing; 0 or any
                                // other value goes to MainActivity.
                                val next = if (d.is_new_member == 1) EditUserInfoActivity::class.java else MainActivity::class.java
                                startActivity(Intent(this@FXLoginForPasswordActivity, next))
                                finish()
                            })
                }
            }
        })

        et_account.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Every edit to either field re-runs the empty check, so the button tracks both
                // fields live.
                checkCodeStatus()
            }
        })

        et_password.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                checkCodeStatus()
            }
        })

        tb_pw_type.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                // Checked shows the password as plain text; unchecked masks it again.
                if (isChecked) {
                    et_password.transformationMethod = HideReturnsTransformationMethod.getInstance()
                } else {
                    et_password.transformationMethod = PasswordTransformationMethod.getInstance()
                }
            }
        })

        et_account.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                if (hasFocus) {
                    // The row container, not the EditText, swaps between the blue and grey rounded
                    // backgrounds as focus moves.
                    ll_account.setBackgroundResource(R.drawable.et_login_blue_bg_radius_25)
                } else {
                    ll_account.setBackgroundResource(R.drawable.et_login_grey_bg_radius_25)
                }
            }

        }

        et_password.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                if (hasFocus) {
                    ll_password.setBackgroundResource(R.drawable.et_login_blue_bg_radius_25)
                } else {
                    ll_password.setBackgroundResource(R.drawable.et_login_grey_bg_radius_25)
                }
            }

        }

        // Both fields get the same InputFilterUtils filter.
        InputFilterUtils.setEditTextInhibitInputSpaChat(et_account)
        InputFilterUtils.setEditTextInhibitInputSpaChat(et_password)
    }

    // Enables the login button only when both trimmed values are non-empty according to
    // StringUtils.isEmpty. For example, account "abc" with password "   " trims to "", so the
    // button stays disabled with the plain blue background.
    private fun checkCodeStatus() {
        val account = et_account.text.toString().trim()
        val password = et_password.text.toString().trim()

        if (StringUtils.isEmpty(account) || StringUtils.isEmpty(password)) {
            btn_login.setBackgroundResource(R.drawable.btn_bg_color_blue_25)
            btn_login.isEnabled = false
        } else {
            btn_login.setBackgroundResource(R.drawable.btn_bg_color_blue_foucs_25)
            btn_login.isEnabled = true
        }
    }

    // Builds the prompt text followed by each name from the string array, with the conjunction
    // placed only between entries. For two names the result is start + name0 + and + name1, with
    // no conjunction after the last name.
    private fun userProtocol() {

        val startAgreements = getText(R.string.fx_protocol_start)

        val conjunction = getText(R.string.fx_protocol_and)

        val agreementArrays = resources.getStringArray(R.array.fx_protocol_name_array)

        val protocols = SpannableStringBuilder(startAgreements)

        agreementArrays.forEachIndexed { index, nameString ->
            val protocol = SpannableStringBuilder(nameString)

            // The span covers the whole name. Index 0 opens the policy url and index 1 the privacy
            // url; any further index starts H5Page with no extras.
            protocol.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    val intent = Intent(this@FXLoginForPasswordActivity, H5Page::class.java)
                    when (index) {
                        0 -> {
                            intent.putExtra("from-key", 14)
                            intent.putExtra("url", SP.configInfo?.policy)
                        }
                        1 -> {
                            intent.putExtra("from-key", 15)
                            intent.putExtra("url", SP.configInfo?.privacy)
                        }
                    }
                    startActivity(intent)
                }

                override fun updateDrawState(ds: TextPaint) {
                    // super is not called, so the default link styling is skipped; the colour
                    // comes from the ForegroundColorSpan below and the underline is turned off.
                    ds.isUnderlineText = false
                }
            }, 0, nameString.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

            protocol.setSpan(
                    ForegroundColorSpan(resources.getColor(R.color.fx_def_color)),
                    0,
                    nameString.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

            protocols.append(protocol)

            // This check leaves out the conjunction after the final entry.
            if (index != agreementArrays.size - 1) {
                protocols.append(SpannableStringBuilder(conjunction))
            }

        }

        tv_user_protocol.text = protocols

        // Without LinkMovementMethod the TextView does not pass taps to its ClickableSpans, so the
        // links would not respond.
        tv_user_protocol.movementMethod = LinkMovementMethod.getInstance()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Back always leads to the code-login screen, whatever screen opened this one.
        startActivity(Intent(this, FXLoginActivity::class.java))
        finish()
    }
}
