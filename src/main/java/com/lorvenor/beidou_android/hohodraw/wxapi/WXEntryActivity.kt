/*
 * Receives WeChat SDK callbacks and turns an authorization response into either a login or an
 * account binding. onCreate hands the launching intent to the app's WeChat API with this activity
 * as handler, which leads to onResp. When no refresh token is stored, the auth code goes to
 * wxLogin. A reply containing "wx_bind" routes to BindWXActivity with the WeChat token and openid,
 * while code 0 stores the session in SP and opens EditUserInfoActivity or MainActivity. When a
 * refresh token exists, the code goes to wxMemberBind instead, and success posts a refresh event
 * on the bus.
 */
package com.lorvenor.beidou_android.hohodraw.wxapi

import android.content.Intent
import android.os.Bundle

import com.lorvenor.beidou_android.R
import com.lorvenor.beidou_android.base.BaseActivity
import com.lorvenor.beidou_android.base.BaseApplication
import com.lorvenor.beidou_android.base.SP
import com.lorvenor.beidou_android.base.getAPI
import com.lorvenor.beidou_android.bean.response.ResultModel
import com.lorvenor.beidou_android.bean.response.WXBindInfo
import com.lorvenor.beidou_android.event.BusProvider
import com.lorvenor.beidou_android.event.EventConstant
import com.lorvenor.beidou_android.event.js2native.CommonEvent
import com.lorvenor.beidou_android.login.BindWXActivity
import com.lorvenor.beidou_android.page.EditUserInfoActivity
import com.lorvenor.beidou_android.page.MainActivity
import com.lorvenor.beidou_android.utils.LogUtils
import com.lorvenor.beidou_android.utils.ToastUtils
import com.lorvenor.fuxi.FXLoginActivity
import com.lorvenor.socket.utils.JSONUtils
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler

import kotlinx.android.synthetic.main.activity_wx_entry.*

class WXEntryActivity : BaseActivity(),IWXAPIEventHandler{
    // The when has no branches, so every incoming request is ignored.
    override fun onReq(baseReq: BaseReq) {
        when(baseReq.type){

        }
    }

    override fun onResp(baseResp: BaseResp) {
        // A nonzero errCode only shows a toast, and the activity is not finished on this path.
        if(baseResp.errCode!=0){
            ToastUtils.showSingleToast("微信授权失败")
        }else if (baseResp is SendAuth.Resp){
            getLoadingView().showDialog()
            // The stored refresh token decides the flow: when it is empty the code logs in, and
            // when it is present the code binds WeChat to the current account.
            if(SP.refreshToken.isNullOrEmpty()) {
                getAPI().wxLogin(baseResp.code).enqueue(mCallback {
                    getLoadingView().dismissDialog()
                    // The reply is turned back into a string so it can be searched for "wx_bind"
                    // and then parsed into whichever model matches.
                    val string = JSONUtils.optToJsonString(it)
                    if (string.contains("wx_bind")) {
                        val result = JSONUtils.fromJsonString(string, WXBindInfo::class.java)
                        // These values are kept on the activity and also passed as extras to
                        // BindWXActivity.
                        access_token = result.data.access_token
                        openid = result.data.openid
                        startActivity(Intent(this@WXEntryActivity, BindWXActivity::class.java)
                                .putExtra("access_token", result.data.access_token)
                                .putExtra("openid", result.data.openid))
                        finish()
                    } else {
                        val data = JSONUtils.fromJsonString(string, ResultModel::class.java)
                        // For any code other than 0 nothing more happens: the dialog is already
                        // dismissed and the activity stays open.
                        if (data.code == 0) {
                            val response = data.data
                            SP.token = response.access_token
                            LogUtils.d("zcl", SP.token)
                            SP.user = response.member
                            SP.refreshToken = response.refresh_token
                            SP.rtm = response.rtm
                            // Only is_new_member equal to 1 leads to profile editing; any other
                            // value goes to MainActivity.
                            if (response.is_new_member == 1) {
                                startActivity(Intent(this@WXEntryActivity, EditUserInfoActivity::class.java))
                            } else {
                                val main = "FXHD"
                                if (main == "FXHD") {
                                    startActivity(Intent(this@WXEntryActivity, MainActivity::class.java))
                                } else {
                                    startActivity(Intent(this@WXEntryActivity, MainActivity::class.java))
                                }
                            }
                            finish()
                        }
                    }
                })
            }else{
                getAPI().wxMemberBind(baseResp.code).enqueue(mCallback {
                    // The bind reply is read as a JSON object. On code 0 the RefreshData_Tag event
                    // is posted so subscribers can reload. On any other code the server's msg is
                    // shown when present, and a generic failure text otherwise.
                    if (it.get("code").asInt==0){
                        BusProvider.getBus().post(CommonEvent(EventConstant.RefreshData_Tag))
                        ToastUtils.showSingleToast("绑定成功")
                    }else{
                        if(it.has("msg")){
                            ToastUtils.showSingleToast(it.get("msg").asString)
                        }else {
                            ToastUtils.showSingleToast("绑定失败")
                        }
                    }
                    // The activity finishes after every bind reply, whether it succeeded or
                    // failed.
                    finish()
                })
            }
        }
    }
// access_token and openid are filled from a "wx_bind" login reply.
var access_token = ""
    var openid = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wx_entry)
        // wxApi is nullable; when it is null, handleIntent is skipped and neither onReq nor onResp
        // is called.
        BaseApplication.wxApi?.handleIntent(intent,this)
        tv_close.setOnClickListener {
            // When this is the only activity in the task, for example when opened straight from
            // WeChat, closing opens FXLoginActivity instead of leaving the app.
            if (isTaskRoot) {
                startActivity(Intent(this@WXEntryActivity, FXLoginActivity::class.java))
            }
            finish()
        }

    }
}
