/*
 * Renders one card's name, level, description and hourly yield, then either an upgrade button or a
 * max-level label. Pressing the button calls launchUpgrade, which starts upgradeCardCoroutine on
 * the caller's scope with the same shared cards and error states. On success that coroutine
 * reloads the card list, so this card redraws from the new rows; a failure is written to error
 * instead.
 */
package ru.welbezo.app.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ru.welbezo.app.DubnaApp
import ru.welbezo.app.R
import ru.welbezo.app.ui.theme.AcornColors as Acorn

internal fun launchUpgrade(
    scope: CoroutineScope,
    app: DubnaApp,
    row: CardRow,
    cards: MutableState<List<CardRow>>,
    error: MutableState<String?>,
) {
    // launch returns at once, so the button's click handler never waits for the network call, and
    // a second press can start another upgrade before the first finishes.
    scope.launch { upgradeCardCoroutine(app, row, cards, error) }
}

@Composable
internal fun ColumnScope.CardsTabGameCard(
    scope: CoroutineScope,
    app: DubnaApp,
    card: CardRow,
    cards: MutableState<List<CardRow>>,
    error: MutableState<String?>,
) {
    Column(Modifier.fillMaxWidth(), horizontalAlignment = Alignment.Start) {
        Text(card.name, color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Bold)
        Text(
            stringResource(R.string.game_level, card.level, card.maxLevel),
            color = Acorn.secondary,
            fontSize = 13.sp,
        )
    }
    Text(card.description, color = Acorn.textSecondary, fontSize = 12.sp, modifier = Modifier.padding(top = 4.dp))
    Text(stringResource(R.string.game_yield, card.yieldPerHour), color = Acorn.textSecondary, fontSize = 12.sp)
    // The completion note appears only when rowComplete is true.
    if (card.rowComplete) {
        Text(
            stringResource(R.string.game_row_complete),
            color = Acorn.secondary,
            fontSize = 12.sp,
            modifier = Modifier.padding(top = 4.dp),
        )
    }
    Spacer(Modifier.height(12.dp))
    // A null upgradeCost marks the card as fully upgraded, and the max label replaces the button.
    val up = card.upgradeCost
    if (up != null) {
        AcornPrimaryButton(
            stringResource(R.string.game_upgrade, up),
            { launchUpgrade(scope, app, card, cards, error) },
        )
    } else {
        Text(stringResource(R.string.game_upgrade_max), color = Acorn.textSecondary, fontSize = 12.sp)
    }
}
