package ru.welbezo.app.ui

import L.u1_2

import O.e0_2
import O.m_2
import O.q_2

import O1.n_2

import a0.l_2

import androidx.compose.foundation.layout.b_2

import m2.x_2
import m2.z_2

import org.json.JSONObject

import r0.d_2

import ru.welbezo.app.DubnaApp
import ru.welbezo.app.AppResources
import ru.welbezo.app.ui.theme.Acorn

import y.w_2

/**
 * Card for one quest. The footer is exactly one of: the claimed label, the claim button (done but
 * not claimed), or nothing. claimed wins when both claimed and done are true.
 */
internal class QuestCard(
    private val quest: JSONObject,
    private val progress: Int,
    private val target: Int,
    private val claimed: Boolean,
    private val done: Boolean,
    private val scope: x_2,
    private val app: DubnaApp,
    private val questsDelegate: e0_2,
    private val errorDelegate: e0_2,
) : b2.f_2 {
    override fun invoke(
        p1: Any?,
        p2: Any?,
        p3: Any?,
    ): Any? {
        // Untyped entry point. The third argument arrives as a Number, is narrowed to Int, and
        // n_2.a is always returned.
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
            quest.optString("title"),
            null,
            h0.u_2.c,
            d_2.K(16),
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
        u1_2.b(
            quest.optString("description"),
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
        u1_2.b(
            a.a_2.B(AppResources.string.game_quest_progress, arrayOf<Any?>(if (progress > target) target else progress, target), composer),
            b_2.i(l_2.a, 0.0f, 4.0f, 0.0f, 12.0f, 5),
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
        if (claimed) {
            val composerImpl = composer as q_2
            // Each footer branch opens a group with its own U key and closes it with p(false). The
            // empty else branch still opens and closes one, so every state emits a group.
            composerImpl.U(-596789405)
            u1_2.b(
                a.a_2.C(composerImpl, AppResources.string.game_quest_claimed),
                null,
                Acorn.INSTANCE.getSecondary_0d7_KjU(),
                d_2.K(13),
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
                composerImpl,
                3072,
                0,
                131058,
            )
            composerImpl.p(false)
        } else if (done) {
            val composerImpl = composer as q_2
            composerImpl.U(-596785153)
            val claimText = a.a_2.C(composerImpl, AppResources.string.game_quest_claim)
            // Remembered click handler, rebuilt when scope, app or quest change
            composerImpl.U(-596781208)
            // questsDelegate and errorDelegate are not compared. The handler keeps the ones it was
            // built with until scope, app or quest changes.
            val changed = composerImpl.h(scope) or composerImpl.h(app) or composerImpl.h(quest)
            var remembered = composerImpl.K()
            if (changed || remembered === O.l_2.a) {
                remembered = QuestActionLambda(scope, app, quest, questsDelegate, errorDelegate, 1)
                composerImpl.e0(remembered)
            }
            val onClaim = remembered as b2.a_2
            composerImpl.p(false)
            AcornPrimaryButton_QcfjvrE(
                claimText,
                onClaim,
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
            composerImpl.p(false)
        } else {
            val composerImpl = composer as q_2
            composerImpl.U(-1319999109)
            // Empty group for a quest that is neither done nor claimed, so no button is shown.
            composerImpl.p(false)
        }
    }

    companion object {
        /**
         * Starts the claim job and returns at once. The outcome arrives later through the quests
         * and error delegates.
         */
        fun launchClaimQuest(
            scope: x_2,
            app: DubnaApp,
            quest: JSONObject,
            quests: e0_2,
            error: e0_2,
        ): n_2 {
            z_2.r(scope, null, null, QuestsTabJob(app, quest, quests, error, null), 3)
            return n_2.a
        }
    }
}
