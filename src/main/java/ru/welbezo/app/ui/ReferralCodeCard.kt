package ru.welbezo.app.ui

import L.u1_2

import O.e0_2
import O.m_2
import O.q_2

import O1.n_2

import a0.l_2

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context

import androidx.compose.foundation.layout.b_2

import org.json.JSONObject

import r0.d_2

import ru.welbezo.app.AppResources
import ru.welbezo.app.ui.theme.Acorn

import y.w_2

/**
 * Shows the referral code and a copy button. The button label switches once copiedDelegate becomes
 * true.
 */
internal class ReferralCodeCard(
    private val data: JSONObject,
    private val context: Context,
    private val copiedDelegate: e0_2,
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
            a.a_2.C(composer, AppResources.string.game_referral_code),
            null,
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
            3072,
            0,
            131058,
        )
        u1_2.b(
            data.optString("referral_code"),
            b_2.i(l_2.a, 0.0f, 4.0f, 0.0f, 12.0f, 5),
            h0.u_2.c,
            d_2.K(24),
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
            200112,
            0,
            131024,
        )
        // The label is picked from copiedDelegate on every pass. Nothing in this card sets it back
        // to false after a copy.
        val copyText =
            a.a_2.C(
                composer,
                if (`ReferralsTab$lambda$90`(copiedDelegate)) {
                    AppResources.string.game_referral_copied
                } else {
                    AppResources.string.game_referral_copy
                },
            )
        val composerImpl = composer as q_2
        // Remembered click handler, rebuilt when context or data change
        composerImpl.U(-1276324226)
        // copiedDelegate is not compared, so the handler keeps the delegate it was built with
        // until context or data changes.
        val changed = composerImpl.h(context) or composerImpl.h(data)
        var remembered = composerImpl.K()
        if (changed || remembered === O.l_2.a) {
            remembered = GameTabAction(context, data, copiedDelegate, 0)
            composerImpl.e0(remembered)
        }
        val onCopy = remembered as b2.a_2
        composerImpl.p(false)
        AcornPrimaryButton_QcfjvrE(
            copyText,
            onCopy,
            null,
            null,
            false,
            0L,
            0f,
            0L,
            composerImpl,
            0,
            252,
        )
    }

    companion object {
        fun `copyReferralCode$lambda`(
            context: Context,
            data: JSONObject,
            copied: e0_2,
        ): n_2 {
            // The string equals Context.CLIPBOARD_SERVICE. The cast throws if the service comes
            // back null or as another type.
            val clipboard = context.getSystemService("clipboard") as ClipboardManager
            // "referral_code" is used both as the clip label and as the JSON key. Only the
            // optString value becomes the copied text.
            clipboard.setPrimaryClip(ClipData.newPlainText("referral_code", data.optString("referral_code")))
            // The flag is set only after setPrimaryClip returns. If copying throws, the button
            // keeps its copy label.
            `ReferralsTab$lambda$91`(copied, true)
            return n_2.a
        }
    }
}
