/*
 * Draws the prestige card: a title, the current ring number with the total tap count, and a
 * button. The button starts prestigeCoroutine through launchPrestige. That coroutine writes the
 * new acorn balance and prestige level back into the shared states, which redraws this card and
 * anything else reading them. Failures go to error, and totalTaps is only read here.
 */
package ru.welbezo.app.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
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

fun launchPrestige(
    scope: CoroutineScope,
    app: DubnaApp,
    acorns: MutableState<Int>,
    prestige: MutableState<Int>,
    error: MutableState<String?>,
) {
    // The coroutine runs on the caller's scope, so it is cancelled along with that scope.
    scope.launch { prestigeCoroutine(app, acorns, prestige, error) }
}

@Composable
internal fun ColumnScope.OverviewTabPrestigeCard(
    scope: CoroutineScope,
    app: DubnaApp,
    prestige: MutableState<Int>,
    totalTaps: MutableState<Int>,
    acorns: MutableState<Int>,
    error: MutableState<String?>,
) {
    Text(stringResource(R.string.game_prestige_button), color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Bold)
    // The numbers sit between two UiStrings.t fragments, so with prestige 2 and 150 taps the line
    // shows the first fragment, 2, the second fragment, then 150.
    Text(
        "${UiStrings.t("Кольцо ")}${prestige.value}${UiStrings.t(" · всего тапов ")}${totalTaps.value}",
        color = Acorn.textSecondary,
        fontSize = 12.sp,
        modifier = Modifier.padding(top = 4.dp),
    )
    Spacer(Modifier.height(12.dp))
    // The button reuses the title's string resource.
    AcornPrimaryButton(
        stringResource(R.string.game_prestige_button),
        { launchPrestige(scope, app, acorns, prestige, error) },
    )
}
