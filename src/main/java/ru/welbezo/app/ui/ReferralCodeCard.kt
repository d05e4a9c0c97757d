/*
 * Shows the user's referral code from data with a button that copies it to the system clipboard.
 * The button label switches between copy and copied text according to copiedDelegate.
 * copyReferralCode sets that flag to true after writing the clip, and nothing in this file sets it
 * back to false, so the label stays on copied for as long as the same state is kept.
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

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context

import org.json.JSONObject

import ru.welbezo.app.R
import ru.welbezo.app.ui.theme.AcornColors as Acorn

internal class ReferralCodeCard(
    private val data: JSONObject,
    private val context: Context,
    private val copiedDelegate: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(
        gameCard: ColumnScope,
    ) {
        Text(
            stringResource(R.string.game_referral_code),
            color = Acorn.textSecondary,
            fontSize = 12.sp,
        )
        // A missing referral_code key yields an empty string, which is both displayed and copied.
        Text(
            data.optString("referral_code"),
            Modifier.padding(top = 4.dp, bottom = 12.dp),
            color = Color.White,
            fontSize = 24.sp,
            fontWeight = FontWeight.Bold,
        )
        // Reading copiedDelegate.value here makes the label recompose as soon as the copy sets it
        // to true.
        val copyText =
            stringResource(
                if (copiedDelegate.value) {
                    R.string.game_referral_copied
                } else {
                    R.string.game_referral_copy
                },
            )
        // Remembered click handler, rebuilt when context or data change
        // copiedDelegate is not compared, so the handler keeps the delegate it was built with
        // until context or data changes.
        val onCopy = remember(context, data) { { copyReferralCode(context, data, copiedDelegate) } }
        AcornPrimaryButton(
            copyText,
            onCopy,
        )
    }

    companion object {
        fun copyReferralCode(
            context: Context,
            data: JSONObject,
            copied: MutableState<Boolean>,
        ) {
            // The cast throws if the service comes back null or as another type.
            val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // The code is read from data again at click time. The clip's label is the fixed text
            // "referral_code", and its content is the same string shown above.
            clipboard.setPrimaryClip(ClipData.newPlainText("referral_code", data.optString("referral_code")))
            // The flag is set only after setPrimaryClip returns. If the cast or the clipboard call
            // throws, it stays false and the label does not change.
            copied.value = true
        }
    }
}
