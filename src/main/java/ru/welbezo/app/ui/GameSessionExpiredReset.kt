/*
 * A do-nothing callback that onGameSessionExpired is reset to.
 */
package ru.welbezo.app.ui

internal object GameSessionExpiredReset : () -> Unit {
    override fun invoke() {}
}
