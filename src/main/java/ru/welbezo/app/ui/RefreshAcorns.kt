package ru.welbezo.app.ui

import androidx.compose.runtime.MutableState
import ru.welbezo.app.DubnaApp

// A failed tap leaves the shown balance unchanged.
internal suspend fun refreshAcorns(app: DubnaApp, acorns: MutableState<Int>) {
    // Sends one tap; a reply without acorns_balance shows 0.
    runCatching { app.api.tap(1) }
        .onSuccess { j -> acorns.value = j.optInt("acorns_balance") }
}
