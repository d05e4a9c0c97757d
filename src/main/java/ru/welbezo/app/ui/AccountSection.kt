/*
 * Draws a settings row with a round user avatar, the signed-in email with a summary under it, and
 * a chevron at the right edge. The email comes from emailState. If it is blank, a fallback is
 * chosen based on loadFailedState. Reading both states during composition means a change to either
 * one redraws the row. setAccountTestTag puts the fixed tag "settings_account" on whatever
 * semantics receiver it is given.
 */
package ru.welbezo.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.testTag
import androidx.compose.ui.unit.dp
import ru.welbezo.app.R
import ru.welbezo.app.ui.theme.AcornColors as Acorn

/** Строка аккаунта: аватар, почта и сводка, шеврон справа. */
@Composable
internal fun AccountSection(
    emailState: MutableState<String>,
    loadFailedState: MutableState<Boolean>,
) {
    Row(
        Modifier.padding(horizontal = 0.dp, vertical = 0.dp).fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The avatar is a 44dp circle filled with the primary colour at 12% alpha, with a 22dp
        // primary-tinted user icon centred in it.
        Box(
            Modifier
                .size(44.dp)
                .clip(CircleShape)
                .background(Acorn.primary.copy(alpha = 0.12f)),
            contentAlignment = Alignment.Center,
        ) {
            // The content description is null, so screen readers treat the icon as decoration and
            // skip it.
            Icon(
                painterResource(R.drawable.ic_ni_user_outline),
                null,
                modifier = Modifier.size(22.dp),
                tint = Acorn.primary,
            )
        }
        // weight(1f) gives this column all the width left after the avatar, spacer and chevron,
        // which keeps the chevron at the right edge.
        Column(Modifier.weight(1f).padding(start = 12.dp).fillMaxWidth()) {
            var email: String = emailState.value
            // isBlank also treats whitespace-only text such as "  " as missing, so it gets the
            // fallback too.
            if (email.isBlank()) {
                // Почты нет: при ошибке загрузки — «недоступно», иначе прочерк.
                email = if (loadFailedState.value) {
                    stringResource(R.string.ui_unavailable)
                } else {
                    "—"
                }
            }

            // The composer is passed explicitly, along with the resolved email rather than the raw
            // state value.
            AccountMail.line(stringResource(R.string.settings_signed_in), email, currentComposer)
            AccountSummary.row(currentComposer, 0f)
        }
        Spacer(
            Modifier.width(
                8.dp,
            ),
        )
        Icon(
            painterResource(
                R.drawable.ic_ni_chevron_right,
            ),
            null,
            modifier = Modifier.size(22.dp),
            tint = Acorn.primary,
        )
    }
}

/** Тег для тестов строки аккаунта. */
internal fun setAccountTestTag(
    semantics: SemanticsPropertyReceiver,
) {
    // Tests that look up this row depend on this exact string, so changing it breaks those
    // lookups.
    semantics.testTag = "settings_account"
}
