package ru.welbezo.app.ui

import android.content.Context
import ru.welbezo.app.DubnaApp
import ru.welbezo.app.vpn.VpnConnector

/**
 * Включить/выключить «блокировать интернет, пока не подключимся» в приложении
 * и сразу переподключить VPN, если он поднят.
 */
internal suspend fun applyStrictTunnelAndReconnect(
    app: DubnaApp,
    on: Boolean,
    context: Context,
    onLoggedOut: () -> Unit,
) {
    // The setting is saved before the reconnect. If the VPN is down, the new value is only stored.
    app.session.setStrictTunnel(on)
    VpnConnector.reconnectIfUp(app, context, onLoggedOut)
}
