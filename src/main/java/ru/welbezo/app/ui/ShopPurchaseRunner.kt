/*
 * Purchases the item with `row.id`. On success it calls `shopReload` with the items state. On
 * failure it passes the exception through `gameErr` and stores it with `setShopError`.
 */
package ru.welbezo.app.ui

import org.json.JSONArray
import ru.welbezo.app.DubnaApp
import androidx.compose.runtime.MutableState

internal class ShopPurchaseRunner(
  private val app: DubnaApp,
  private val row: ShopRow,
  private val itemsDelegate: MutableState<List<ShopRow>>,
  private val errorDelegate: MutableState<String?>,
) {
  suspend fun run() {
    runCatching {
      app.api.shopPurchase(row.id)
    }.onSuccess {
      shopReload(app, itemsDelegate)
    }.onFailure { error ->
      setShopError(errorDelegate, gameErr(error))
    }
  }
}
