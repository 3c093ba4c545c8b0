/*
 * Sets up app-wide state when the process starts: version, channel and user-agent values in the
 * companion, a persistent install id, and a one-off config fetch whose result is stored through
 * SP. The companion's instance backs sharedPreference(), so anything that calls it must run after
 * onCreate has set instance. Lifecycle callbacks keep a list of activities that are created and
 * not yet destroyed, and finishAllActivities closes all of them in one pass. The local-broadcast
 * helpers and the main-thread post helpers are thin wrappers that other code calls to signal
 * within the process and to get onto the UI thread.
 */
package com.lorvenor.beidou_android.base

import android.app.Activity
import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.lorvenor.beidou_android.BuildConfig
import com.lorvenor.beidou_android.bean.response.ConfigInfoRspModel
import com.tencent.mm.opensdk.openapi.IWXAPI
import java.util.UUID
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The application: app-wide values, the preferences behind SP, a main-thread handler, the local
 * broadcast channel and the list of open activities.
 */
open class BaseApplication : Application() {

    /**
     * Filled and emptied only by the lifecycle callbacks registered in onCreate, so it holds just
     * the activities not yet destroyed, in creation order.
     */
    private val activities = mutableListOf<Activity>()

    override fun onCreate() {
        super.onCreate()
        // Set first so that sharedPreference() and other readers of instance work for the rest of
        // this method; reading a lateinit before this throws.
        instance = this
        appVersion = BuildConfig.VERSION_CODE
        appVersionName = BuildConfig.VERSION_NAME
        channel = BuildConfig.FLAVOR_channel
        // Has the shape FXHD/<versionName> (Android <release>; <channel>), built after channel is
        // assigned so the channel is never empty here unless the flavor's is.
        userAgent = "FXHD/${BuildConfig.VERSION_NAME} (Android ${android.os.Build.VERSION.RELEASE}; $channel)"
        // Generated only when empty, so once stored the same id is kept across launches.
        if (SP.uuid.isEmpty()) SP.uuid = UUID.randomUUID().toString()
        // Fire-and-forget: the reply comes back asynchronously, so the config can still be unset
        // for a while after start, and a failed call leaves whatever was stored before.
        getAPI().getConfig().enqueue(object : Callback<ConfigInfoRspModel> {
            override fun onResponse(call: Call<ConfigInfoRspModel>, response: Response<ConfigInfoRspModel>) {
                // A null body (an HTTP error) or a nonzero code is skipped; only a code of 0
                // overwrites the stored config.
                response.body()?.takeIf { it.code == 0 }?.let { SP.configInfo = it.data }
            }

            override fun onFailure(call: Call<ConfigInfoRspModel>, t: Throwable) {}
        })
        // Only create and destroy matter for the list; the other callbacks are left empty.
        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) { activities.add(activity) }
            override fun onActivityDestroyed(activity: Activity) { activities.remove(activity) }
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        })
    }

    fun registerLocalReceiver(filter: IntentFilter, receiver: BroadcastReceiver) =
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter)

    fun unregisterLocalReceiver(receiver: BroadcastReceiver) =
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver)

    fun sendLocalBroadcast(intent: Intent) = LocalBroadcastManager.getInstance(this).sendBroadcast(intent)

    /**
     * Iterates over a copy so that a finish() leading to onActivityDestroyed, which removes from
     * the list, cannot modify the list during the loop.
     */
    fun finishAllActivities() = activities.toList().forEach { it.finish() }

    companion object {
        lateinit var instance: BaseApplication
        var appVersion = 0
        var appVersionName = ""
        var channel = ""
        var userAgent = ""
        var wxApi: IWXAPI? = null
        /**
         * Bound to the main looper, so blocks given to post and delayPost run on the UI thread
         * whatever thread calls them.
         */
        private val handler = Handler(Looper.getMainLooper())

        /**
         * Looked up by name through instance on each call, so it fails if called before
         * BaseApplication.onCreate has run.
         */
        fun sharedPreference(): SharedPreferences =
            instance.getSharedPreferences("beidou", Context.MODE_PRIVATE)

        fun post(block: () -> Unit) {
            handler.post(block)
        }

        /**
         * The block runs on the main thread no sooner than delayMillis milliseconds later.
         */
        fun delayPost(delayMillis: Long, block: () -> Unit) {
            handler.postDelayed(block, delayMillis)
        }
    }
}
