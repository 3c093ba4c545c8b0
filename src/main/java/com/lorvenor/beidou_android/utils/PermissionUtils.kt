package com.lorvenor.beidou_android.utils

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings

/** Opens the screen where the user grants this app's permissions: the brand's own, else the app's details. */
object PermissionUtils {

    fun gotoMiuiPermission(activity: Activity) = open(activity,
        Intent("miui.intent.action.APP_PERM_EDITOR").putExtra("extra_pkgname", activity.packageName))

    fun gotoMeizuPermission(activity: Activity) = open(activity,
        Intent("com.meizu.safe.security.SHOW_APPSEC").putExtra("packageName", activity.packageName))

    fun gotoHuaweiPermission(activity: Activity) = open(activity, Intent().setComponent(
        ComponentName("com.huawei.systemmanager", "com.huawei.permissionmanager.ui.MainActivity")))

    fun getAppDetailSettingIntent(context: Context): Intent =
        Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.packageName, null))
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

    private fun open(activity: Activity, intent: Intent) {
        val page = if (intent.resolveActivity(activity.packageManager) != null) intent else getAppDetailSettingIntent(activity)
        activity.startActivity(page)
    }
}
