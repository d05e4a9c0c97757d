/*
 * Thin suspending wrapper; the work happens in WireGuardManager.disconnect.
 */
package ru.welbezo.app.vpn

import android.content.Context

/** Завершить WireGuard-туннель. */
internal suspend fun disconnectWireGuard(context: Context) {
    WireGuardManager.disconnect(context)
}
