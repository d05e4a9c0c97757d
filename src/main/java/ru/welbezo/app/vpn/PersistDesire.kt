/*
 * Records the wanted VPN state, ignoring any Throwable from storage.
 */
package ru.welbezo.app.vpn

import ru.welbezo.app.SessionStore

internal suspend fun persistDesire(
    session: SessionStore,
    on: Boolean,
) {
    try {
        session.setWantVpn(on)
    } catch (_: Throwable) {
    }
}
