package ru.welbezo.app

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences

/**
 * Store one string value encrypted at rest with [SessionValueCipher].
 */
internal fun storeSecureValue(prefs: MutablePreferences, key: Preferences.Key<String>, value: String) {
    // Only the encrypted form is stored; readers decrypt it, as accessFlow does.
    prefs.set(key, SessionValueCipher.encrypt(value))
}
