/*
 * Renders a two-option login-mode selector: a mail option and a password option stacked in one
 * rounded, paper-coloured column. A single `passwordSelected` flag from the caller decides which
 * option is highlighted, so exactly one is selected at a time. The composable holds no state of
 * its own; taps only invoke `onMail` or `onPassword`, and the caller must change the flag for the
 * highlight to move.
 */
package ru.welbezo.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ru.welbezo.app.R
import ru.welbezo.app.ui.theme.AcornColors as Acorn
import ru.welbezo.app.ui.theme.AcornFontSet as AcornFonts

// The icon resource is accepted but not drawn; only the label is shown.
@Composable
private fun ColumnScope.LoginModeItem(
    icon: Int,
    text: String,
    selected: Boolean,
    onClick: () -> Unit,
) {
    // `clip` comes before `background` and `clickable`, so both the fill and the tap ripple stay
    // inside `AcornFieldShape`. The 4.dp padding is applied after `clickable`, so it insets the
    // label without shrinking the tappable area.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(46.dp)
            .clip(AcornFieldShape)
            .background(if (selected) Acorn.grey200 else Acorn.paper)
            .clickable(onClick = onClick)
            .padding(4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // One line at a 13.sp line height keeps the label inside the fixed 46.dp row.
        Text(
            text = text,
            color = if (selected) Acorn.primary else Acorn.textSecondary,
            fontSize = 13.sp,
            fontWeight = FontWeight.SemiBold,
            fontFamily = AcornFonts.sans,
            lineHeight = 13.sp,
            maxLines = 1,
        )
    }
}

@Composable
fun LoginModeRow(
    passwordSelected: Boolean,
    onMail: () -> Unit,
    onPassword: () -> Unit,
) {
    // The two outer paddings add up to 20.dp above and below, outside the clipped background. The
    // final 4.dp pads the items inside it.
    Column(
        verticalArrangement = Arrangement.Top,
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 0.dp, bottom = 0.dp)
            .padding(horizontal = 0.dp, vertical = 20.dp)
            .clip(AcornFieldShape)
            .background(Acorn.paper)
            .padding(4.dp),
    ) {
        // Mail is the highlighted option whenever `passwordSelected` is false.
        LoginModeItem(
            icon = R.drawable.ic_ni_mail,
            text = stringResource(R.string.auth_mode_mail),
            selected = !passwordSelected,
            onClick = onMail,
        )
        // This 4.dp gap lets the container's paper background show between the two options.
        Spacer(Modifier.height(4.dp))
        LoginModeItem(
            icon = R.drawable.ic_ni_settings,
            text = stringResource(R.string.auth_mode_password),
            selected = passwordSelected,
            onClick = onPassword,
        )
    }
}
