package com.lorvenor.beidou_android.bean.request

/* Bodies of the REST requests, sent as JSON. */

/** The request headers that a config reply describes. */
class ConfigInfoReqBody

data class AuthRequestBody(var phone: String = "")

data class LoginForPhoneRequestBody(var phone: String = "", var code: String = "")

data class WXLoginBody(var phone: String = "", var code: String = "", var openid: String = "", var access_token: String = "")

data class LoginForPwdRequestBody(var account: String = "", var password: String = "")

data class RefreshTokenRequestBody(var refresh_token: String = "")

data class SaveProgressBody(var videoid: String = "", var progress: Int = 0, var token: String = "")
