package ru.welbezo.app

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/** Flow of the notifications flag. Defaults to `true` when unset. */
internal fun notificationsFlow(
    store: SessionStore,
    upstream: Flow<Preferences>,
): Flow<Boolean> =
    upstream.map { prefs -> prefs[store.notifications] ?: true }
