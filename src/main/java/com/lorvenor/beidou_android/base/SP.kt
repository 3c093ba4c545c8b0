/*
 * Persists the app's login session and cached server data in the application's SharedPreferences,
 * one key per property. Each property reads from storage on every access and writes synchronously
 * with commit(), so there is no in-memory copy that can go stale. String properties read back as
 * empty when unset. Object properties round-trip through Gson JSON and read back as null when
 * unset. The API client's interceptor reads token here on each request, so assigning it changes
 * the X-AccessToken header of the next call.
 */
package com.lorvenor.beidou_android.base

import android.content.SharedPreferences
import com.lorvenor.beidou_android.bean.login.User
import com.lorvenor.beidou_android.bean.response.ConfigInfo
import com.lorvenor.beidou_android.bean.response.RtmGateWayDataIpModel
import com.google.gson.Gson

object SP {

    /**
     * Each setter takes a fresh editor, so every assignment is its own single-key write.
     */
    fun edit(): SharedPreferences.Editor = BaseApplication.sharedPreference().edit()!!


    var loginPhone: String
        get() = BaseApplication.sharedPreference()
            .getString("loginPhone", "").toString()
        set(value) {
            edit().putString("loginPhone", value).commit()
        }

    var loginAccount: String
        get() = BaseApplication.sharedPreference()
            .getString("loginAccount", "").toString()
        set(value) {
            edit().putString("loginAccount", value).commit()
        }

    /**
     * Read by the API interceptor on every request; when unset, the header is still sent, with an
     * empty value.
     */
    var token: String
        get() = BaseApplication.sharedPreference()
            .getString("token", "").toString()
        set(value) {
            edit().putString("token", value).commit()
        }

    var refreshToken: String
        get() = BaseApplication.sharedPreference()
            .getString("refreshToken", "").toString()
        set(value) {
            edit().putString("refreshToken", value).commit()
        }

    var agoraAppId: String
        get() = BaseApplication.sharedPreference()
            .getString("agoraAppId", "").toString()
        set(value) {
            edit().putString("agoraAppId", value).commit()
        }

    var user: User?
        get() {
            val json = BaseApplication.sharedPreference()
                .getString("user", null)
            return if (json != null) {
                Gson().fromJson(
                    json, User::class.java
                )
            } else null
        }
        set(value) {
            // Assigning null stores the JSON text null, which Gson parses back to null, so
            // clearing behaves like an absent key.
            edit().putString("user", Gson().toJson(value)).commit()
        }


    var configInfo: ConfigInfo?
        get() {
            val json = BaseApplication.sharedPreference()
                .getString("configInfo", null)
            return if (json != null) {
                Gson().fromJson(
                    json, ConfigInfo::class.java
                )
            } else null
        }
        set(value) {
            edit().putString("configInfo", Gson().toJson(value)).commit()
        }

    var rtm: RtmGateWayDataIpModel?
        get() {
            val json = BaseApplication.sharedPreference()
                .getString("rtm", null)
            return if (json != null) {
                Gson().fromJson(
                    json, RtmGateWayDataIpModel::class.java
                )
            } else null
        }
        set(value) {
            edit().putString("rtm", Gson().toJson(value)).commit()
        }
    var uuid: String
        get() = BaseApplication.sharedPreference()
            .getString("uuid", "").toString()
        set(value) {
            edit().putString("uuid", value).commit()
        }

}
