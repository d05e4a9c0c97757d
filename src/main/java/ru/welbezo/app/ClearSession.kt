package ru.welbezo.app

import androidx.datastore.preferences.core.MutablePreferences

/**
 * Removes the session values on sign-out: the token pair, the WireGuard key, the stored connect
 * config, time and app selection, and the connected-at time; `wantVpn` is reset to `false`.
 * Onboarding and VPN-consent are left untouched.
 */
internal fun clearSession(store: SessionStore, prefs: MutablePreferences) {
    prefs.remove(store.access)
    prefs.remove(store.refresh)
    prefs.remove(store.wgPrivateKey)
    prefs.remove(store.wgConnectCfg)
    prefs.remove(store.wgConnectAt)
    prefs.remove(store.wgConnectApps)
    // Set to false rather than removed, so an explicit off value stays after sign-out.
    prefs.set(store.wantVpn, false)
    // The device fingerprint key is not removed and survives sign-out.
    prefs.remove(store.vpnConnectedAt)
}
