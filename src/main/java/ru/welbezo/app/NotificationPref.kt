/*
 * Combines the user's stored notification switch with the Android 13+ POST_NOTIFICATIONS grant;
 * below API 33 only the switch counts.
 */
package ru.welbezo.app

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build

import androidx.core.content.ContextCompat

import kotlinx.coroutines.runBlocking

/**
 * Итоговое разрешение нотификаций: пользовательский флаг
 * И выданное на API 33+ runtime-разрешение POST_NOTIFICATIONS.
 */
object NotificationPref {
    fun effective(context: Context): Boolean {
        // A context whose application is not DubnaApp gives true with no permission check;
        // runBlocking below blocks the calling thread until the stored value is read.
        val app = context.applicationContext as? DubnaApp ?: return true
        val userEnabled = runBlocking { app.session.notificationsEnabledValue() }
        return userEnabled && permissionGranted(context)
    }

    fun permissionGranted(context: Context): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return true
        return ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) ==
            PackageManager.PERMISSION_GRANTED
    }
}
