/*
 * Draws one shop row as card content: its name, its description, then either an owned label or a
 * buy button. Tapping the button calls launchPurchase, which starts ShopPurchaseRunner in the
 * given scope and returns without waiting. The runner gets the same items and error holders this
 * card was built with, so whatever it writes to them reaches the caller's state, not a copy.
 */
package ru.welbezo.app.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ru.welbezo.app.DubnaApp
import ru.welbezo.app.R
import ru.welbezo.app.ui.theme.AcornColors as Acorn
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import androidx.compose.runtime.MutableState

/**
 * Holds no Compose state of its own. The item is fixed per instance, and items and error are
 * shared MutableState references.
 */
internal class ShopItemCard(
    private val item: ShopRow,
    private val scope: CoroutineScope,
    private val app: DubnaApp,
    private val items: MutableState<List<ShopRow>>,
    private val error: MutableState<String?>,
) {
    @Composable
    operator fun invoke(cardScope: ColumnScope) {
        Text(item.name, color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Bold)
        Text(item.description, Modifier.padding(top = 4.dp, bottom = 12.dp), color = Acorn.textSecondary, fontSize = 12.sp)
        // Owned items show a label instead of a buy button.
        if (item.owned) {
            Text(stringResource(R.string.game_shop_owned), color = Acorn.secondary, fontSize = 13.sp, fontWeight = FontWeight.Bold)
        } else {
            // The item's price fills the format argument of the buy label.
            val buyText = stringResource(R.string.game_shop_buy, item.price)
            // Remembered click handler, recreated when scope, app or item change
            val onClick = remember(scope, app, item) { { launchPurchase(scope, app, item, items, error) } }
            AcornPrimaryButton(buyText, onClick)
        }
    }

    companion object {
        /**
         * Makes launchPurchase callable from Java as a static method on ShopItemCard.
         */
        @JvmStatic
        fun launchPurchase(scope: CoroutineScope, application: DubnaApp, shopRow: ShopRow, items: MutableState<List<ShopRow>>, error: MutableState<String?>) {
            // Starts the purchase coroutine in scope and returns at once, before it finishes.
            scope.launch { ShopPurchaseRunner(application, shopRow, items, error).run() }
        }
    }
}
