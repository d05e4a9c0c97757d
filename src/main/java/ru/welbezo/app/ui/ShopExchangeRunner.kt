/*
 * Requests `shopExchange` with the argument 1024. On failure it passes the error through `gameErr`
 * and stores it with `setShopError`; a success changes no state here.
 */
package ru.welbezo.app.ui

import ru.welbezo.app.DubnaApp
import androidx.compose.runtime.MutableState

internal class ShopExchangeRunner(
  private val app: DubnaApp,
  private val errorDelegate: MutableState<String?>,
) {
  suspend fun run() {
    runCatching {
      app.api.shopExchange(1024)
    }.onFailure { error ->
      setShopError(errorDelegate, gameErr(error))
    }
  }
}
