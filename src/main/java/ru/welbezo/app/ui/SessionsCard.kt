/*
 * Draws a fixed-height card holding one tappable row: a leading icon mark, the title in a bold
 * single-line style, and a chevron at the far end. card adds its own 16 dp top gap and then
 * delegates the row to the private line function, so callers can stack it under other content
 * without extra spacing. Text and chevron colors come from ThemePalette values turned into Compose
 * colors, and the row carries the test tag settings_sessions.
 */
package ru.welbezo.app.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ru.welbezo.app.R
import ru.welbezo.app.ui.theme.AcornFontSet as AcornFonts

/**
 * Card with a single clickable line showing [title]; tapping it calls the
 * given open action.
 */
object SessionsCard {
    /**
     * Card height in dp, stored as a float and converted to Dp where it is used.
     */
    private const val CARD = 76f

    @Composable
    fun card(title: String, onOpen: () -> Unit) {
        // The gap belongs to the card itself, so it always comes before the card.
        Spacer(Modifier.height(16.dp))
        AcornCard(Modifier.fillMaxWidth().height(CARD.dp)) {
            line(title, onOpen)
        }
    }

    @Composable
    private fun line(title: String, onOpen: () -> Unit) {
        // fillMaxSize stretches the row over the card's full 76 dp height, so a tap anywhere in
        // the card reaches the clickable; mergeDescendants=false keeps the children's semantics
        // separate.
        Row(
            Modifier
                .fillMaxWidth()
                .fillMaxSize()
                .clickable(onClick = onOpen)
                .semantics(mergeDescendants = false) { testTag = "settings_sessions" },
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            BrandMark.mark(R.drawable.ic_ni_phone_outline)
            // 12 dp gap between the mark and the title.
            Spacer(Modifier.width(12.dp))
            // The title stays on one line and is cut with an ellipsis instead of wrapping, so the
            // fixed card height is never exceeded.
            Text(
                title,
                color = Color(ThemePalette.compose(ThemePalette.text()).toULong()),
                fontSize = 22.sp,
                fontWeight = FontWeight(700),
                fontFamily = AcornFonts.clock,
                overflow = TextOverflow.Ellipsis,
                softWrap = false,
                maxLines = 1,
            )
            // The weighted spacer takes the free width, pushing the chevron to the row's end.
            Spacer(Modifier.weight(1f))
            // Decorative chevron with no description; only its tint uses the accent color.
            Icon(
                painter = painterResource(R.drawable.ic_ni_chevron_right),
                contentDescription = null,
                tint = Color(ThemePalette.compose(ThemePalette.accent()).toULong()),
                modifier = Modifier.size(22.dp),
            )
        }
    }
}
