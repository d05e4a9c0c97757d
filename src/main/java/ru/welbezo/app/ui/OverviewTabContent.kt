/*
 * Renders the overview tab: the acorn count, the hourly yield, a tap button, a prestige card and
 * an error line. Every value comes from a MutableState passed in at construction. Reading each
 * .value inside invoke subscribes this composable to it, so a change written elsewhere redraws the
 * tab. Taps go through launchTap on the supplied scope, and the prestige card gets the same scope,
 * app and states.
 */
package ru.welbezo.app.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import ru.welbezo.app.DubnaApp
import ru.welbezo.app.R
import ru.welbezo.app.ui.theme.AcornColors as Acorn

internal class OverviewTabContent(
    private val scope: CoroutineScope,
    private val app: DubnaApp,
    private val acornsDelegate: MutableState<Int>,
    private val hourlyYieldDelegate: MutableState<Int>,
    private val prestigeDelegate: MutableState<Int>,
    private val totalTapsDelegate: MutableState<Int>,
    private val errorDelegate: MutableState<String?>,
) {
    @Composable
    operator fun invoke(
        tabScroll: ColumnScope,
    ) {
        // The count is joined to the emoji as a plain number with no grouping, so a value of 1250
        // shows as "🌰 1250".
        Text(
            "🌰 " + acornsDelegate.value,
            color = Color.White,
            fontSize = 40.sp,
            fontWeight = FontWeight.Bold,
        )
        Spacer(Modifier.height(4.dp))
        // The yield integer fills the placeholder in the game_yield string resource.
        Text(
            stringResource(R.string.game_yield, hourlyYieldDelegate.value),
            color = Acorn.textSecondary,
            fontSize = 14.sp,
        )
        Spacer(Modifier.height(24.dp))
        // stringResource is composable, so the label must be read here during composition and
        // cannot be read inside the click lambda.
        val tapText = stringResource(R.string.game_tap)
        // Remembered click handler, rebuilt when scope or app change
        // acornsDelegate is not compared, so a new delegate alone does not rebuild it.
        val onTap = remember(scope, app) { { launchTap(scope, app, acornsDelegate) } }
        AcornPrimaryButton(
            tapText,
            onTap,
            Modifier.fillMaxWidth(0.6f),
        )
        Spacer(Modifier.height(24.dp))
        GameCard {
            // The prestige card gets the same acornsDelegate and errorDelegate, so anything it
            // writes to them shows up in the count and error line of this tab.
            OverviewTabPrestigeCard(scope, app, prestigeDelegate, totalTapsDelegate, acornsDelegate, errorDelegate)
        }
        // The error is read here, after the card, so it shows below everything else whenever
        // errorDelegate holds a value.
        ErrorLine(errorDelegate.value)
    }

    companion object {
        /**
         * Starts the tap job (refreshAcorns) on scope and returns at once, without waiting for it.
         */
        fun launchTap(
            scope: CoroutineScope,
            app: DubnaApp,
            acorns: MutableState<Int>,
        ) {
            // The returned Job is discarded. Each tap starts its own coroutine, so quick repeated
            // taps can have several refreshes running at once.
            scope.launch { refreshAcorns(app, acorns) }
        }
    }
}
