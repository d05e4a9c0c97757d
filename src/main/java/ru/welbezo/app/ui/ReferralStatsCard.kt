package ru.welbezo.app.ui

import L.u1_2

import O.m_2
import O.q_2

import O1.n_2

import a0.l_2

import androidx.compose.foundation.layout.b_2

import org.json.JSONObject

import r0.d_2

import ru.welbezo.app.AppResources
import ru.welbezo.app.ui.theme.Acorn

import y.w_2

/**
 * Read-only referral summary built from data. It has no click handlers and no remembered state, so
 * a new data object only changes the texts.
 */
internal class ReferralStatsCard(
    private val data: JSONObject,
) : b2.f_2 {
    override fun invoke(
        p1: Any?,
        p2: Any?,
        p3: Any?,
    ): Any? {
        invoke(p1 as w_2, p2 as m_2, (p3 as Number).toInt())
        return n_2.a
    }

    operator fun invoke(
        gameCard: w_2,
        composer: m_2,
        i: Int,
    ) {
        if ((i and 0x11) == 16 && (composer as q_2).B()) {
            composer.P()
            return
        }
        u1_2.b(
            a.a_2.B(AppResources.string.game_referral_invited, arrayOf<Any?>(data.optInt("total_invited")), composer),
            null,
            h0.u_2.c,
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
            3456,
            0,
            131058,
        )
        u1_2.b(
            a.a_2.B(AppResources.string.game_referral_activated, arrayOf<Any?>(data.optInt("activated_count")), composer),
            b_2.i(l_2.a, 0.0f, 6.0f, 0.0f, 0.0f, 13),
            h0.u_2.c,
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
            3504,
            0,
            131056,
        )
        u1_2.b(
            a.a_2.B(AppResources.string.game_referral_pending, arrayOf<Any?>(data.optInt("pending_count")), composer),
            b_2.i(l_2.a, 0.0f, 6.0f, 0.0f, 0.0f, 13),
            h0.u_2.c,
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
            3504,
            0,
            131056,
        )
        u1_2.b(
            a.a_2.B(AppResources.string.game_referral_tier, arrayOf<Any?>(data.optInt("current_tier")), composer),
            b_2.i(l_2.a, 0.0f, 12.0f, 0.0f, 0.0f, 13),
            Acorn.INSTANCE.getSecondary_0d7_KjU(),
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
            3120,
            0,
            131056,
        )
        u1_2.b(
            a.a_2.B(AppResources.string.game_referral_bonus, arrayOf<Any?>(data.optInt("total_bonus_gb_mb")), composer),
            b_2.i(l_2.a, 0.0f, 4.0f, 0.0f, 0.0f, 13),
            Acorn.INSTANCE.getTextSecondary_0d7_KjU(),
            d_2.K(12),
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
            3120,
            0,
            131056,
        )
    }
}
