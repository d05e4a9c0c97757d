/*
 * Forces a reconnect whose UI state updates are dropped; any failure is logged, never rethrown.
 */
package ru.welbezo.app.vpn

import android.content.Context
import android.util.Log
import kotlinx.coroutines.sync.withLock
import ru.welbezo.app.DubnaApp
import ru.welbezo.app.ui.VpnUiState

/**
 * Применяет изменение policy: дожидается окончания текущей записи под [VpnConnector.policyWrites],
 * затем переподключается.
 */
internal suspend fun reconnectIfUp(app: DubnaApp, context: Context, onSessionExpired: () -> Unit) {
    val discard: (VpnUiState) -> Unit = {}
    // The empty body makes the lock a barrier only; it is released before connect runs.
    VpnConnector.policyWrites.withLock { }
    runCatching {
        VpnConnector.connect(app, context, discard, onSessionExpired, true)
    }.onFailure { Log.w("WelbeZo", "reconnect after policy change", it) }
}
