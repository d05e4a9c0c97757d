package ru.welbezo.app.vpn

import ru.welbezo.app.SessionStore

/** Сохранить конфиг фонового prefetch в кэш подключения. */
internal suspend fun rememberPrefetch(
    session: SessionStore,
    clean: String,
    apps: List<String>,
) {
    // Same cache and timestamp as persistRemembered; errors are swallowed.
    try {
        session.saveConnectCache(clean, apps, VpnConnector.lastCfgAtMs)
    } catch (_: Throwable) {
    }
}
