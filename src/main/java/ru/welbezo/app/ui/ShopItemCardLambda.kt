package ru.welbezo.app.ui

import L.u1_2
import O.m_2
import O1.n_2
import a0.l_2
import androidx.compose.foundation.layout.b_2
import r0.d_2
import ru.welbezo.app.DubnaApp
import ru.welbezo.app.AppResources
import ru.welbezo.app.ui.theme.Acorn
import m2.x_2
import O.e0_2

internal class ShopItemCardLambda(
    private val item: ShopRow,
    private val scope: x_2,
    private val app: DubnaApp,
    private val items: e0_2<List<ShopRow>>,
    private val error: e0_2<String?>,
) : b2.f_2<y.w_2, m_2, Int, n_2> {
    override fun invoke(cardScope: y.w_2, composer: m_2, changed: Int): n_2 {
        // Skip recomposition when the inputs are unchanged
        if ((changed and 0x11) == 16) {
            val composerImpl = composer as O.q_2
            if (composerImpl.B()) {
                composerImpl.P()
                return n_2.a
            }
        }
        u1_2.b(item.getName(), null, h0.u_2.c, d_2.K(16), null, N0.B_2.k, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 200064, 0, 131026)
        u1_2.b(item.getDescription(), b_2.i(l_2.a, 0.0f, 4.0f, 0.0f, 12.0f, 5), Acorn.INSTANCE.getTextSecondary_0d7_KjU(), d_2.K(12), null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 3120, 0, 131056)
        // Owned items show a label instead of a buy button. Each branch opens its own group with a
        // distinct key and must close it with p(false) to keep groups balanced.
        if (item.getOwned()) {
            val composerImpl = composer as O.q_2
            composerImpl.U(899512865)
            u1_2.b(a.a_2.C(composerImpl, AppResources.string.game_shop_owned), null, Acorn.INSTANCE.getSecondary_0d7_KjU(), d_2.K(13), null, N0.B_2.k, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composerImpl, 199680, 0, 131026)
            composerImpl.p(false)
        } else {
            val composerImpl = composer as O.q_2
            composerImpl.U(899687395)
            val s = a.a_2.B(AppResources.string.game_shop_buy, arrayOf<Any?>(item.getPrice()), composerImpl)
            // Remembered click handler, recreated when scope, app or item change
            composerImpl.U(1137405719)
            val invalid = composerImpl.h(scope) or composerImpl.h(app) or composerImpl.f(item)
            var onClick = composerImpl.K()
            // Builds the handler on first composition or when an input changed; e0 stores it so
            // later passes reuse it.
            if (invalid || onClick === O.l_2.a) {
                onClick = ShopRowCallback(scope, app, item, items, error, 2)
                composerImpl.e0(onClick)
            }
            composerImpl.p(false)
            AcornComponentsKt.AcornPrimaryButton_QcfjvrE(s, onClick as b2.a_2, null, null, false, 0L, 0.0f, 0L, composerImpl, 0, 252)
            // Closes the branch group opened above; the earlier p(false) closed only the handler
            // group.
            composerImpl.p(false)
        }
        return n_2.a
    }

    companion object {
        @JvmStatic
        fun launchPurchase(sp: x_2, application: DubnaApp, shopRow: ShopRow, e01: e0_2<List<ShopRow>>, e02: e0_2<String?>): n_2 {
            // Starts the purchase coroutine in sp and returns at once, before it finishes.
            m2.z_2.r(sp, null, null, `GameScreenKt$ShopTab$2$2$1$1$1$1`(application, shopRow, e01, e02, null), 3)
            return n_2.a
        }
    }
}
