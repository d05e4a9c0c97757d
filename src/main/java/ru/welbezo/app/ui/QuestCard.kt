/*
 * Draws one quest inside a card: its title, description and progress, then a footer that depends
 * on its state. The caller works out progress, target, claimed and done and passes them in, and
 * this class does not derive them from the quest JSON. The claim button starts a ClaimQuestJob on
 * scope. That job claims by the quest's id, reloads questsDelegate on success and writes
 * errorDelegate on failure, so the list and error line update through shared state.
 */
package ru.welbezo.app.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import org.json.JSONArray
import org.json.JSONObject

import ru.welbezo.app.DubnaApp
import ru.welbezo.app.R
import ru.welbezo.app.ui.theme.AcornColors as Acorn

internal class QuestCard(
    private val quest: JSONObject,
    private val progress: Int,
    private val target: Int,
    private val claimed: Boolean,
    private val done: Boolean,
    private val scope: CoroutineScope,
    private val app: DubnaApp,
    private val questsDelegate: MutableState<JSONArray?>,
    private val errorDelegate: MutableState<String?>,
) {
    @Composable
    operator fun invoke(
        gameCard: ColumnScope,
    ) {
        // optString gives an empty string when the key is missing, so a quest without a title
        // renders an empty line instead of failing.
        Text(
            quest.optString("title"),
            color = Color.White,
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold,
        )
        Text(
            quest.optString("description"),
            Modifier.padding(top = 4.dp),
            color = Acorn.textSecondary,
            fontSize = 12.sp,
        )
        // Progress is capped at target for display. Progress 12 with target 10 shows 10 of 10, and
        // 7 of 10 shows as is. Values below zero are not clamped.
        Text(
            stringResource(R.string.game_quest_progress, if (progress > target) target else progress, target),
            Modifier.padding(top = 4.dp, bottom = 12.dp),
            color = Acorn.textSecondary,
            fontSize = 12.sp,
        )
        // claimed is checked before done, so a quest flagged as both shows only the claimed label
        // and no button.
        if (claimed) {
            Text(
                stringResource(R.string.game_quest_claimed),
                color = Acorn.secondary,
                fontSize = 13.sp,
            )
        } else if (done) {
            // The label is read during composition because stringResource cannot be called from
            // inside the click handler.
            val claimText = stringResource(R.string.game_quest_claim)
            // Remembered click handler, rebuilt when scope, app or quest change
            // questsDelegate and errorDelegate are not compared. The handler keeps the ones it was
            // built with until scope, app or quest changes.
            val onClaim = remember(scope, app, quest) { { launchClaimQuest(scope, app, quest, questsDelegate, errorDelegate) } }
            AcornPrimaryButton(
                claimText,
                onClaim,
            )
        }
        // A quest that is neither done nor claimed shows no footer.
    }

    companion object {
        fun launchClaimQuest(
            scope: CoroutineScope,
            app: DubnaApp,
            quest: JSONObject,
            quests: MutableState<JSONArray?>,
            error: MutableState<String?>,
        ) {
            // Nothing keeps the launched job or disables the button, so two quick taps start two
            // separate claim jobs for the same quest.
            scope.launch { ClaimQuestJob(app, quest, quests, error).invoke() }
        }
    }
}
