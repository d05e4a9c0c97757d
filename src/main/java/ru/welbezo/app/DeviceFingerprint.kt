package ru.welbezo.app

import androidx.datastore.preferences.core.MutablePreferences

// Stores the given device fingerprint.
internal fun storeDeviceFingerprint(store: SessionStore, prefs: MutablePreferences, fresh: String) {
    // Written without SessionValueCipher and replaces any earlier fingerprint.
    prefs.set(store.fingerprint, fresh)
}
