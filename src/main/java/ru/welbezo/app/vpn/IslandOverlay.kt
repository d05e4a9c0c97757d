/*
 * Starts IslandOverlayService only when the app may draw over other apps and
 * DynamicIsland.isEnabled allows it. It also opens the system screen where the user grants that
 * overlay permission. stop ends the service without checking either condition.
 */
package ru.welbezo.app.vpn

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings

object IslandOverlay {
    fun hasPermission(context: Context): Boolean = Settings.canDrawOverlays(context)

    fun openSettings(context: Context) {
        val intent = Intent(
            Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
            Uri.parse("package:${context.packageName}"),
        )
        // Starting an activity from a context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK.
        if (context !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        // Any failure to open the settings screen is ignored.
        runCatching { context.startActivity(intent) }
    }

    fun start(context: Context) {
        val canShow = hasPermission(context)
        if (!canShow || !DynamicIsland.isEnabled(context)) return
        context.startService(Intent(context, IslandOverlayService::class.java))
    }

    fun stop(context: Context) {
        context.stopService(Intent(context, IslandOverlayService::class.java))
    }
}
