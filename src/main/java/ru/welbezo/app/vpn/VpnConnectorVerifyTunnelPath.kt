package ru.welbezo.app.vpn

import android.content.Context
import android.util.Log
import kotlinx.coroutines.delay

/** Проверяет путь через туннель до 4 раз с паузой 400 мс после каждой неудачи. */
internal suspend fun verifyTunnelPath(context: Context): Boolean {
    repeat(4) {
        if (TunnelHealthProbe.check(context)) {
            ConnectionTrace.mark("T6_internet_verified")
            return true
        }
        // This also runs after the last failed probe, so four failures wait at least 1.6 s in
        // total.
        delay(400)
    }
    Log.w("WelbeZo", "attemptWireGuard: handshake exists but tunneled path probe failed")
    return false
}
