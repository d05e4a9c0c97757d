package ru.welbezo.app

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/** Flow of the VPN consent flag, `false` when unset. */
internal fun vpnConsentFlow(
    store: SessionStore,
    upstream: Flow<Preferences>,
): Flow<Boolean> =
    upstream.map { prefs -> prefs[store.vpnConsent] ?: false }
