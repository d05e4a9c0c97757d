package ru.welbezo.app.ui

import O.e0_2

import O1.n_2

import S1.d_2

import U1.i_2

import m2.x_2

import org.json.JSONObject

import ru.welbezo.app.DubnaApp

/**
 * Claims one quest. A successful claim triggers a quest list reload, and any failure is reported
 * through errorDelegate.
 */
internal class QuestsTabJob(
    private val app: DubnaApp,
    private val quest: JSONObject,
    private val questsDelegate: e0_2,
    private val errorDelegate: e0_2,
    continuation: d_2?,
) : i_2(2, continuation), b2.e_2 {
    // Holds the scope after create, later the claim result across the reload suspension
    private var saved: Any? = null
    private var label = 0

    override fun invoke(
        p1: Any?,
        p2: Any?,
    ): Any? = invoke(p1 as x_2, p2 as d_2)

    fun invoke(
        scope: x_2,
        continuation: d_2,
    ): Any? = (create(scope, continuation) as QuestsTabJob).invokeSuspend(n_2.a)

    override fun create(
        value: Any?,
        continuation: d_2,
    ): d_2 {
        // Each launch gets a fresh instance starting at label 0, so state is never shared between
        // two claims.
        val job = QuestsTabJob(app, quest, questsDelegate, errorDelegate, continuation)
        job.saved = value
        return job
    }

    // label 0: start claim, 1: claim resumed, 2: reload resumed
    override fun invokeSuspend(result: Any?): Any? {
        val suspended = T1.a_2.COROUTINE_SUSPENDED
        val outcome: Any?
        if (label == 2) {
            outcome = saved
            P1.x_2.W(result)
        } else {
            val claimed: Any? =
                when (label) {
                    0 -> {
                        P1.x_2.W(result)
                        try {
                            val api = app.getApi()
                            val questId = quest.optString("id")
                            // The label is set before the call, so a suspended claim resumes in
                            // branch 1.
                            label = 1
                            val response = api.claimQuest(questId, this)
                            if (response === suspended) {
                                return suspended
                            }
                            response as JSONObject
                        } catch (e: Throwable) {
                            P1.x_2.x(e)
                        }
                    }
                    1 ->
                        try {
                            P1.x_2.W(result)
                            result as JSONObject
                        } catch (e: Throwable) {
                            P1.x_2.x(e)
                        }
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
            // The reload is skipped when claimed is an O1.i_2. Label 2 is set before the call, so
            // resuming takes the stored claim value.
            if (claimed !is O1.i_2) {
                saved = claimed
                label = 2
                if (`QuestsTab$reload$83`(app, questsDelegate, this) === suspended) {
                    return suspended
                }
            }
            outcome = claimed
        }
        // The error line is written only when O1.j_2.a returns non-null. A successful claim
        // reports nothing.
        O1.j_2.a(outcome)?.let { `QuestsTab$lambda$78`(errorDelegate, gameErr(it)) }
        return n_2.a
    }
}
