/*
 * Asks the API to upgrade the card by id. Success reloads the whole card list, and failure stores
 * gameErr's message.
 */
package ru.welbezo.app.ui

import androidx.compose.runtime.MutableState
import ru.welbezo.app.DubnaApp

internal suspend fun upgradeCardCoroutine(
    app: DubnaApp,
    row: CardRow,
    cards: MutableState<List<CardRow>>,
    error: MutableState<String?>,
) {
    runCatching { app.api.upgradeCard(row.id) }
        .onSuccess { cardsTabReload(app, cards) }
        .onFailure { error.value = gameErr(it) }
}
