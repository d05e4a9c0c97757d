package ru.welbezo.app.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import ru.welbezo.app.DubnaApp
import ru.welbezo.app.vpn.VpnConnector

/**
 * Отключить «блокировать интернет, пока не подключимся» в приложении:
 * [SessionStore.setStrictTunnel] false. Если VPN поднят — переподключение.
 */
internal suspend fun disableStrictTunnel(
    app: DubnaApp,
    context: Context,
    onLoggedOut: () -> Unit,
    strictTunnelState: MutableState<Boolean>,
) {
    // The setting is saved before the reconnect, so it is already stored when the reconnect runs.
    app.session.setStrictTunnel(false)
    // The UI flag is cleared directly, so the screen does not wait for observeStrictTunnel to run
    // again.
    strictTunnelState.value = false
    VpnConnector.reconnectIfUp(app, context, onLoggedOut)
}
