/*
 * Caches cfg and apps together with VpnConnector.lastCfgAtMs; any Throwable is swallowed.
 */
package ru.welbezo.app.vpn

import ru.welbezo.app.SessionStore

internal suspend fun persistRemembered(
    session: SessionStore,
    cfg: String,
    apps: List<String>,
) {
    try {
        session.saveConnectCache(cfg, apps, VpnConnector.lastCfgAtMs)
    } catch (_: Throwable) {
    }
}
