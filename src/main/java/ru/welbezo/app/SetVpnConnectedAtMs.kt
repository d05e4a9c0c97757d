package ru.welbezo.app

import androidx.datastore.preferences.core.MutablePreferences

/** Persist (or clear) the VPN connected-at time; a value `ms <= 0` clears it. */
internal fun setVpnConnectedAtMs(store: SessionStore, prefs: MutablePreferences, ms: Long) {
    // Zero and negative times remove the key, so readers find it unset.
    if (ms <= 0L) prefs.remove(store.vpnConnectedAt) else prefs.set(store.vpnConnectedAt, ms)
}
