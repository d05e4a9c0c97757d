package ru.welbezo.app

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/** Flow of the onboarding-shown flag, `false` when unset. */
internal fun onboardingFlow(
    store: SessionStore,
    upstream: Flow<Preferences>,
): Flow<Boolean> =
    upstream.map { prefs -> prefs[store.onboarding] ?: false }
