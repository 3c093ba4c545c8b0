/*
 * Holds a user profile that SP stores as Gson JSON; every field has a default, so fields missing
 * from the JSON keep these values.
 */
package com.lorvenor.beidou_android.bean.login

data class User(
    var id: String = "",
    var username: String = "",
    var nickname: String = "",
    var email: String = "",
    var status: String = "",
    var headimgurl: String = "",
    var sex: String = "1",
    var created_at: String = "",
    var updated_at: String = "",
    var role: Int = 1,
    var phone: String = "",
    var realname: String = ""
)
