/*
 * Resets the shared onGameSessionExpired callback to a no-op when disposed.
 */
package ru.welbezo.app.ui

import androidx.compose.runtime.DisposableEffectResult

internal class GameSessionDisposable : DisposableEffectResult {
    override fun dispose() {
        onGameSessionExpired = GameSessionExpiredReset
    }
}
