/*
 * Calls the prestige API; success copies balance and level from the reply, failure stores
 * gameErr's message. A missing key reads as 0.
 */
package ru.welbezo.app.ui

import androidx.compose.runtime.MutableState
import ru.welbezo.app.DubnaApp

internal suspend fun prestigeCoroutine(
    app: DubnaApp,
    acorns: MutableState<Int>,
    prestige: MutableState<Int>,
    error: MutableState<String?>,
) {
    runCatching { app.api.prestige() }
        .onSuccess { j ->
            acorns.value = j.optInt("acorns_balance")
            prestige.value = j.optInt("prestige_level")
        }
        .onFailure { error.value = gameErr(it) }
}
