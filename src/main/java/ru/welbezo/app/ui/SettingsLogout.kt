package ru.welbezo.app.ui

import ru.welbezo.app.DubnaApp

/** Очистка сессии и вызов onLoggedOut. */
suspend fun clearSessionAndNotify(app: DubnaApp, onLoggedOut: () -> Unit) {
    // The session is cleared before the callback runs, so onLoggedOut sees it already emptied.
    app.session.clear()
    onLoggedOut()
}
