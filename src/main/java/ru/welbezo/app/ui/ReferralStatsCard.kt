/*
 * Lists referral statistics from one JSON object as five text lines: invited, activated, pending,
 * tier and bonus. Each integer is inserted into its own string resource. The class holds no state
 * of its own and changes only when the caller passes in a new data object.
 */
package ru.welbezo.app.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import org.json.JSONObject

import ru.welbezo.app.R
import ru.welbezo.app.ui.theme.AcornColors as Acorn

internal class ReferralStatsCard(
    private val data: JSONObject,
) {
    @Composable
    operator fun invoke(
        gameCard: ColumnScope,
    ) {
        // optInt returns 0 for a missing or non-numeric key, so absent statistics show as 0 and do
        // not throw.
        Text(
            stringResource(R.string.game_referral_invited, data.optInt("total_invited")),
            color = Color.White,
            fontSize = 14.sp,
        )
        Text(
            stringResource(R.string.game_referral_activated, data.optInt("activated_count")),
            Modifier.padding(top = 6.dp),
            color = Color.White,
            fontSize = 14.sp,
        )
        Text(
            stringResource(R.string.game_referral_pending, data.optInt("pending_count")),
            Modifier.padding(top = 6.dp),
            color = Color.White,
            fontSize = 14.sp,
        )
        // The larger top padding separates tier and bonus from the three counts above, and the
        // secondary colour sets the tier apart.
        Text(
            stringResource(R.string.game_referral_tier, data.optInt("current_tier")),
            Modifier.padding(top = 12.dp),
            color = Acorn.secondary,
            fontSize = 14.sp,
        )
        // The key name is used as it stands. The raw integer is passed unchanged, and any unit
        // text comes from the string resource.
        Text(
            stringResource(R.string.game_referral_bonus, data.optInt("total_bonus_gb_mb")),
            Modifier.padding(top = 4.dp),
            color = Acorn.textSecondary,
            fontSize = 12.sp,
        )
    }
}
