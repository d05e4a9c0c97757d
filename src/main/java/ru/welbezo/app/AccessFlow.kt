package ru.welbezo.app

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * Flow of the decrypted access token.
 */
internal fun accessFlow(
    store: SessionStore,
    upstream: Flow<Preferences>,
): Flow<String?> =
    upstream.map { prefs ->
        SessionValueCipher.decrypt(prefs[store.access])
    }
