/*
 * Calls `claimSeason`, then on success calls `seasonReload` with the season and loaded states. On
 * failure it passes the exception through `gameErr` and stores the result with `setSeasonError`.
 */
package ru.welbezo.app.ui

import org.json.JSONObject
import ru.welbezo.app.DubnaApp
import androidx.compose.runtime.MutableState

internal class SeasonClaimRunner(
  private val app: DubnaApp,
  private val seasonDelegate: MutableState<JSONObject?>,
  private val loadedDelegate: MutableState<Boolean>,
  private val errorDelegate: MutableState<String?>,
) {
  suspend fun run() {
    runCatching {
      app.api.claimSeason()
    }.onSuccess {
      seasonReload(app, seasonDelegate, loadedDelegate)
    }.onFailure { error ->
      setSeasonError(errorDelegate, gameErr(error))
    }
  }
}
