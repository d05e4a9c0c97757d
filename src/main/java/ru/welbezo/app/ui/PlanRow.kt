/*
 * Draws the current-plan row: a brand mark built from the crown icon, the plan name in large bold
 * clock-font text, and a primary-tinted chevron on the right. The row holds no state of its own.
 * It reads planState during composition, so any new value, including null, redraws the label. The
 * plan value goes straight to PlanLabel.of, so how an absent plan is worded is decided there, not
 * here.
 */
package ru.welbezo.app.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ru.welbezo.app.R
import ru.welbezo.app.ui.theme.AcornColors as Acorn
import ru.welbezo.app.ui.theme.AcornFontSet as AcornFonts

/** Текущий тариф с шевроном справа. */
@Composable
internal fun PlanRow(
    planState: MutableState<String?>,
) {
    Row(
        Modifier.padding(horizontal = 0.dp, vertical = 0.dp).fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        BrandMark.mark(
            R.drawable.ic_ni_crown_outline,
        )
        // weight(1f) makes the label column fill the free width, pushing the chevron to the right
        // edge.
        Column(Modifier.weight(1f).fillMaxWidth().padding(start = 12.dp)) {
            // The text is 22sp bold in the theme's clock font, coloured with the theme text
            // colour.
            Text(
                PlanLabel.of(planState.value),
                modifier = Modifier.padding(top = 0.dp),
                color = Acorn.text,
                fontSize = 22.sp,
                fontWeight = FontWeight.Bold,
                fontFamily = AcornFonts.clock,
            )
        }
        // The content description is null, so accessibility services treat this chevron as
        // decoration and skip it.
        Icon(
            painterResource(R.drawable.ic_ni_chevron_right),
            null,
            modifier = Modifier.size(22.dp),
            tint = Acorn.primary,
        )
    }
}
