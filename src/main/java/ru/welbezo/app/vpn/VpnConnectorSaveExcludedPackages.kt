/*
 * Saves the requested split-exclusion packages while holding VpnConnector.policyWrites, so writes
 * under that lock run one at a time.
 */
package ru.welbezo.app.vpn

import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import ru.welbezo.app.DubnaApp

/**
 * Сохраняет изменённый список split-исключений под policyWrites.
 */
internal suspend fun saveExcludedPackages(app: DubnaApp, requested: Set<String>) {
    VpnConnector.policyWrites.withLock {
        runCatching { app.session.setExtraExcludePackages(requested) }
            .onFailure { error ->
                Log.w("WelbeZo", "exclusion save failed: ${error.javaClass.simpleName}")
                // The failure toast is shown on the main dispatcher while the lock is still held.
                withContext(Dispatchers.Main) { showSplitSaveFailedToast(app) }
            }
    }
}
