/*
 * Declares the backend's calls as a Retrofit interface, one method per endpoint, each returning a
 * Call that the caller enqueues or executes. Paths are relative to the base URL of the client that
 * getAPI returns. Request beans go out as @Body or single values as @Query and @Path parameters.
 * Replies parse into the response beans, or stay a raw JsonObject for the WeChat login, member
 * bind and progress calls.
 */
package com.lorvenor.beidou_android.base

import com.google.gson.JsonObject
import com.lorvenor.beidou_android.bean.request.AuthRequestBody
import com.lorvenor.beidou_android.bean.request.LoginForPhoneRequestBody
import com.lorvenor.beidou_android.bean.request.LoginForPwdRequestBody
import com.lorvenor.beidou_android.bean.request.RefreshTokenRequestBody
import com.lorvenor.beidou_android.bean.request.SaveProgressBody
import com.lorvenor.beidou_android.bean.request.ScreenCodeBody
import com.lorvenor.beidou_android.bean.request.WXLoginBody
import com.lorvenor.beidou_android.bean.response.ConfigInfoRspModel
import com.lorvenor.beidou_android.bean.response.OSSConfigInfo
import com.lorvenor.beidou_android.bean.response.RemoteResponse
import com.lorvenor.beidou_android.bean.response.ResultModel
import com.lorvenor.beidou_android.bean.response.RtmInfoModel
import com.lorvenor.beidou_android.bean.response.ScreenShareRsp
import com.lorvenor.beidou_android.bean.response.UpdateInfo
import com.lorvenor.live.bean.RtmpBean
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/** The REST backend. */
interface RestAPI {
    /**
     * Called from BaseApplication.onCreate, which stores the data only when the reply's code is 0.
     */
    @GET("config")
    fun getConfig(): Call<ConfigInfoRspModel>

    @POST("auth/code")
    fun getAuthCode(@Body body: AuthRequestBody): Call<RemoteResponse>

    @POST("auth/login/phone")
    fun loginForPhone(@Body body: LoginForPhoneRequestBody): Call<ResultModel>

    @POST("auth/login/password")
    fun loginForPwd(@Body body: LoginForPwdRequestBody): Call<ResultModel>

    /**
     * The WeChat authorisation code goes in the query string, not in a body.
     */
    @POST("auth/wx/login")
    fun wxLogin(@Query("code") code: String): Call<JsonObject>

    @POST("auth/wx/bind")
    fun wxBind(@Body body: WXLoginBody): Call<ResultModel>

    @POST("member/wx/bind")
    fun wxMemberBind(@Query("code") code: String): Call<JsonObject>

    @POST("auth/token/refresh")
    fun refreshToken(@Body body: RefreshTokenRequestBody): Call<ResultModel>

    @GET("oss/config")
    fun ossConfig(): Call<OSSConfigInfo>

    /**
     * classId fills the path segment, so "42" requests class/42/rtm.
     */
    @GET("class/{classId}/rtm")
    fun getRtm(@Path("classId") classId: String): Call<RtmInfoModel>

    /** The address of a lesson's live stream over the given protocol ("hdl": HTTP-FLV). */
    @GET("lesson/{lessonId}/stream")
    fun getRTMPUrl(@Path("lessonId") lessonId: String, @Query("type") type: String): Call<RtmpBean>

    @GET("app/update")
    fun checkUpdate(): Call<UpdateInfo>

    @POST("lesson/progress")
    fun saveProgress(@Body body: SaveProgressBody): Call<JsonObject>

    /**
     * The reply's data is nullable, so the caller has to check it before reading the session.
     */
    @POST("screen/share")
    fun shareScreen(@Body body: ScreenCodeBody): Call<ScreenShareRsp>
}

/** The client for Kotlin callers; Java reads it as RestAPIKt.getAPI(). */
fun getAPI(): RestAPI = API
