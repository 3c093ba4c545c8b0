package com.lorvenor.beidou_android.base

import android.os.Handler
import android.os.Looper
import com.google.gson.GsonBuilder
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Header values are read on each request, so a new SP.token applies to the next call without
 * rebuilding the client.
 */
var API: RestAPI = Retrofit.Builder()
    .client(
        OkHttpClient.Builder().addInterceptor {
            it.proceed(
                it.request().newBuilder()
                    .addHeader("App-Version",BaseApplication.appVersion.toString())
                    .addHeader("App-Type", "android")
                    .removeHeader("user-agent")
                    .addHeader("user-agent", BaseApplication.userAgent)
                    .addHeader(
                        "X-AccessToken", SP.token
                    )
                    .build()
            )
        }.build()
    )
    .addConverterFactory(GsonConverterFactory.create(GsonBuilder().setLenient().create()))
    // replies reach the callers on the main thread, as Retrofit does on Android (also where the VM is not Dalvik)
    .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
    // The setting beidou.api.url points the app at another backend; the default is the real one.
    .baseUrl(System.getProperty("beidou.api.url", "https://api.service.example"))
    .build().create(RestAPI::class.java)
