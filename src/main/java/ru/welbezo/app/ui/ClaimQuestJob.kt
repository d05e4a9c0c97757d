package ru.welbezo.app.ui

import androidx.compose.runtime.MutableState

import org.json.JSONArray
import org.json.JSONObject

import ru.welbezo.app.DubnaApp

/**
 * Claims one quest. A successful claim triggers a quest list reload, and any failure is reported
 * through error.
 */
internal class ClaimQuestJob(
    private val app: DubnaApp,
    private val quest: JSONObject,
    private val quests: MutableState<JSONArray?>,
    private val error: MutableState<String?>,
) {
    // Each launch gets a fresh instance, so state is never shared between two claims.
    suspend operator fun invoke() {
        val claimed = runCatching { app.api.claimQuest(quest.optString("id")) }
        // The reload runs only when the claim succeeded.
        if (claimed.isSuccess) {
            questsReload(app, quests)
        }
        // The error line is written only for a failed claim. A successful claim reports nothing.
        claimed.exceptionOrNull()?.let { error.value = gameErr(it) }
    }
}
