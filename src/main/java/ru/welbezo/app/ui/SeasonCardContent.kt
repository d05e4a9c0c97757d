/*
 * Shows one season reward row: the tier and its reward amounts on the left, and a status on the
 * right. The status checks `claimed` first, then `unlocked`, and falls back to a locked label. The
 * claim button starts a coroutine in the given scope that runs a `SeasonClaimRunner` with the
 * shared season, loaded and error states. So the claim's outcome reaches the screen through those
 * `MutableState`s, not through a return value.
 */
package ru.welbezo.app.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.material3.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import org.json.JSONObject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ru.welbezo.app.DubnaApp
import ru.welbezo.app.R
import ru.welbezo.app.ui.theme.AcornColors as Acorn

internal class SeasonCardContent(
  private val claimed: Boolean,
  private val unlocked: Boolean,
  private val scope: CoroutineScope,
  private val app: DubnaApp,
  private val reward: JSONObject,
  private val seasonDelegate: MutableState<JSONObject?>,
  private val loadedDelegate: MutableState<Boolean>,
  private val errorDelegate: MutableState<String?>,
) {
  @Composable
  fun ColumnScope.Content() {
    Row(
      Modifier.fillMaxWidth(),
      horizontalArrangement = Arrangement.SpaceBetween,
      verticalAlignment = Alignment.CenterVertically,
    ) {
      Column {
        Text(
          UiStrings.t("Тир ") + reward.optInt("tier"),
          color = Color.White,
          fontSize = 15.sp,
          fontWeight = FontWeight.SemiBold,
        )
        // The value in `reward_gb_mb` is divided by 1024, so 1536 becomes 1.5. A missing key reads
        // as 0 and is left out of the line. The format uses the default locale, so the decimal
        // separator follows it.
        val gb = reward.optInt("reward_gb_mb") / 1024f
        val acorns = reward.optInt("reward_acorns")
        val parts = ArrayList<String>()
        if (gb > 0) parts.add("%.1f".format(gb) + UiStrings.t(" ГБ"))
        if (acorns > 0) parts.add("$acorns 🌰")
        // If both amounts are zero or missing, `parts` is empty and the line renders as an empty
        // string.
        Text(parts.joinToString(" · "), color = Acorn.textSecondary, fontSize = 12.sp)
      }
      // An entry that is both claimed and unlocked shows the claimed label, because this branch is
      // checked first.
      if (claimed) {
        Text(
          stringResource(R.string.game_season_claimed),
          color = Acorn.secondary,
          fontSize = 13.sp,
        )
      } else if (unlocked) {
        // `remember` is keyed on `scope` and `app` only, so the same lambda instance is reused
        // across recompositions while those two stay the same.
        AcornPrimaryButton(
          text = stringResource(R.string.game_season_claim),
          onClick =
            remember(scope, app) {
              { launchClaim(scope, app, seasonDelegate, loadedDelegate, errorDelegate) }
            },
        )
      } else {
        Text(
          stringResource(R.string.game_season_locked),
          color = Acorn.textSecondary,
          fontSize = 13.sp,
        )
      }
    }
  }

  internal companion object {
    /**
     * This lives in the companion so the launch needs no card instance, only the scope, the app
     * and the three states.
     */
    fun launchClaim(
      scope: CoroutineScope,
      app: DubnaApp,
      seasonDelegate: MutableState<JSONObject?>,
      loadedDelegate: MutableState<Boolean>,
      errorDelegate: MutableState<String?>,
    ) {
      scope.launch {
        SeasonClaimRunner(app, seasonDelegate, loadedDelegate, errorDelegate).run()
      }
    }
  }
}
