package ru.welbezo.app

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.PowerManager
import android.provider.Settings

/** Просит у системы исключение из оптимизации батареи, чтобы Android не
 *  усыплял приложение в фоне. */
object BatteryExemption {

    @Volatile private var asked = false

    /** Уже убрали ли нас из оптимизации батареи. */
    fun isIgnoring(context: Context): Boolean =
        context.getSystemService(PowerManager::class.java)
            ?.isIgnoringBatteryOptimizations(context.packageName) ?: false

    /** Один раз за запуск: если ещё не исключены — открываем общий список настроек,
     *  а затем системный диалог `REQUEST_IGNORE_BATTERY_OPTIMIZATIONS`. */
    fun requestOnce(context: Context) {
        if (asked) return
        // Set before the exemption check, so an app that is already exempt is also not asked again
        // in this process.
        asked = true
        val ignoring = isIgnoring(context)
        if (ignoring) return
        open(context, request = false)
        open(context, request = true)
    }

    fun open(context: Context, request: Boolean) {
        // Checked again here, so a request for an already exempt app opens the settings list
        // instead.
        val intent = if (request && !isIgnoring(context)) {
            Intent(
                Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
                Uri.parse("package:${context.packageName}"),
            )
        } else {
            Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS)
        }
        // Required because the context may be the Application and not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        runCatching {
            context.startActivity(intent)
        }
    }
}
