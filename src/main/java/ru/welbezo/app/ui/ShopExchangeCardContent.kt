/*
 * Shows the exchange card as a title, a hint and one action button. Pressing the button launches a
 * `ShopExchangeRunner` in the supplied scope. Only failures come back to the UI, through
 * `errorDelegate`; this card holds no state that a successful exchange would update.
 */
package ru.welbezo.app.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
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

internal class ShopExchangeCardContent(
  private val scope: CoroutineScope,
  private val app: DubnaApp,
  private val errorDelegate: MutableState<String?>,
) {
  @Composable
  fun ColumnScope.Content() {
    Text(
      stringResource(R.string.game_exchange_title),
      color = Color.White,
      fontSize = 16.sp,
      fontWeight = FontWeight.SemiBold,
    )
    Text(
      stringResource(R.string.game_exchange_hint),
      color = Acorn.textSecondary,
      fontSize = 12.sp,
      modifier = Modifier.padding(top = 4.dp, bottom = 12.dp),
    )
    // The click lambda is remembered with `scope` and `app` as keys, so recomposition keeps
    // passing the same lambda while those are unchanged.
    AcornPrimaryButton(
      text = stringResource(R.string.game_exchange_action),
      onClick =
        remember(scope, app) {
          { launchExchange(scope, app, errorDelegate) }
        },
    )
  }

  internal companion object {
    /**
     * Returns as soon as the coroutine is launched; the runner's outcome is seen only through
     * `errorDelegate`.
     */
    fun launchExchange(
      scope: CoroutineScope,
      app: DubnaApp,
      errorDelegate: MutableState<String?>,
    ) {
      scope.launch {
        ShopExchangeRunner(app, errorDelegate).run()
      }
    }
  }
}
