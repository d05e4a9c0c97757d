/*
 * Clears the session's connect cache; any Throwable is swallowed silently.
 */
package ru.welbezo.app.vpn

import ru.welbezo.app.SessionStore

internal suspend fun forgetCachedConfig(session: SessionStore) {
    try {
        session.clearConnectCache()
    } catch (_: Throwable) {
    }
}
