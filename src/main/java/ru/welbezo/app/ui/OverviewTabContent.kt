package ru.welbezo.app.ui

import L.u1_2

import O.e0_2
import O.m_2
import O.q_2

import O1.n_2

import a0.l_2

import androidx.compose.foundation.layout.c_2

import m2.x_2
import m2.z_2

import r0.d_2

import ru.welbezo.app.DubnaApp
import ru.welbezo.app.AppResources
import ru.welbezo.app.ui.theme.Acorn

import y.w_2

/**
 * Overview tab body. The delegates are read on each pass, so the shown acorns, yield and error
 * follow their current state.
 */
internal class OverviewTabContent(
    private val scope: x_2,
    private val app: DubnaApp,
    private val acornsDelegate: e0_2,
    private val hourlyYieldDelegate: e0_2,
    private val prestigeDelegate: e0_2,
    private val totalTapsDelegate: e0_2,
    private val errorDelegate: e0_2,
) : b2.f_2 {
    override fun invoke(
        p1: Any?,
        p2: Any?,
        p3: Any?,
    ): Any? {
        // Untyped entry point. The third argument arrives as a Number, is narrowed to Int and
        // passed to the typed overload. The result is always n_2.a.
        invoke(p1 as w_2, p2 as m_2, (p3 as Number).toInt())
        return n_2.a
    }

    operator fun invoke(
        tabScroll: w_2,
        composer: m_2,
        i: Int,
    ) {
        if ((i and 0x11) == 16 && (composer as q_2).B()) {
            composer.P()
            return
        }
        u1_2.b(
            "🌰 " + `OverviewTab$lambda$15`(acornsDelegate),
            null,
            h0.u_2.c,
            d_2.K(40),
            null,
            N0.B_2.k,
            null,
            0L,
            null,
            null,
            0L,
            0,
            false,
            0,
            0,
            null,
            null,
            composer,
            200064,
            0,
            131026,
        )
        y.c_2.b(composer, c_2.e(l_2.a, 4f))
        u1_2.b(
            a.a_2.B(AppResources.string.game_yield, arrayOf<Any?>(`OverviewTab$lambda$24`(hourlyYieldDelegate)), composer),
            null,
            Acorn.INSTANCE.getTextSecondary_0d7_KjU(),
            d_2.K(14),
            null,
            null,
            null,
            0L,
            null,
            null,
            0L,
            0,
            false,
            0,
            0,
            null,
            null,
            composer,
            3072,
            0,
            131058,
        )
        y.c_2.b(composer, c_2.e(l_2.a, 24f))
        val tapText = a.a_2.C(composer, AppResources.string.game_tap)
        val composerImpl = composer as q_2
        // Remembered click handler, rebuilt when scope or app change
        composerImpl.U(-505029081)
        // `or` does not short-circuit, so h() runs for both scope and app on every pass, even when
        // the first already reports a change.
        val changed = composerImpl.h(scope) or composerImpl.h(app)
        var remembered = composerImpl.K()
        // The handler is rebuilt on a change or when the slot holds the O.l_2.a marker. Otherwise
        // the stored one is reused. acornsDelegate is not compared, so a new delegate alone does
        // not rebuild it.
        if (changed || remembered === O.l_2.a) {
            remembered = ScreenActionLambda(scope, app, acornsDelegate, 0)
            composerImpl.e0(remembered)
        }
        val onTap = remembered as b2.a_2
        // This pairs with U(-505029081) above. Move both together if the remember block moves.
        composerImpl.p(false)
        AcornPrimaryButton_QcfjvrE(
            tapText,
            onTap,
            c_2.c(l_2.a, 0.6f),
            null,
            false,
            0L,
            0f,
            0L,
            composer,
            384,
            248,
        )
        y.c_2.b(composer, c_2.e(l_2.a, 24f))
        GameCard(
            W.f_2.b(2051719025, OverviewTabPrestige(scope, app, prestigeDelegate, totalTapsDelegate, acornsDelegate, errorDelegate), composer),
            composer,
            6,
        )
        ErrorLine(`OverviewTab$lambda$27`(errorDelegate), composer, 0)
    }

    companion object {
        /**
         * Starts OverviewTabJob on scope and returns n_2.a at once, without waiting for the job.
         */
        fun `launchOverviewJob$lambda`(
            scope: x_2,
            app: DubnaApp,
            acorns: e0_2,
        ): n_2 {
            z_2.r(scope, null, null, OverviewTabJob(app, acorns, null), 3)
            return n_2.a
        }
    }
}
