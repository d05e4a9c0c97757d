/*
 * Draws a tappable link row inside a card of fixed height, with a spacer above it whose height
 * depends on the public entry point the caller uses: 10 dp for stacked and 16 dp for card. Both
 * entry points delegate to the private card builder, which adds the gap and the card and hands the
 * content to line. line lays out the brand mark, a single-line title and a right chevron, and
 * makes the whole row take the click and the test tag.
 */
package ru.welbezo.app.ui

import androidx.compose.foundation.clickable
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
import ru.welbezo.app.AppResources
import ru.welbezo.app.ui.theme.AcornFontSet as AcornFonts

/**
 * A full-width card row: brand mark, title and a trailing chevron; tapping the row calls onOpen.
 */
object LinkCard {

    /**
     * Card height in dp; every row is this tall, whatever the title length.
     */
    private const val CARD: Float = 76f

    @Composable
    fun stacked(title: String, icon: Int, tag: String, onOpen: () -> Unit) {
        // Uses a 10 dp gap above the card, in place of the 16 dp that card uses.
        card(title, icon, tag, onOpen, 10f)
    }

    @Composable
    fun card(title: String, icon: Int, tag: String, onOpen: () -> Unit) {
        card(title, icon, tag, onOpen, 16f)
    }

    @Composable
    private fun card(title: String, icon: Int, tag: String, onOpen: () -> Unit, gap: Float) {
        // The gap goes above the card, so the first card in a list is offset by it too.
        Spacer(Modifier.height(gap.dp))
        AcornCard(Modifier.fillMaxWidth().height(CARD.dp)) {
            line(icon, title, tag, onOpen)
        }
    }

    @Composable
    private fun line(icon: Int, title: String, tag: String, onOpen: () -> Unit) {
        // fillMaxSize stretches the row over the full 76 dp card, so the click area and the test
        // tag cover the whole card, not just the text bounds.
        Row(
            Modifier.fillMaxWidth().fillMaxSize().clickable(onClick = onOpen)
                .semantics { testTag = tag },
            verticalAlignment = Alignment.CenterVertically,
        ) {
            BrandMark.mark(icon)
            Spacer(Modifier.width(12f.dp))
            // The value from ThemePalette is used as the raw packed bits of a Compose Color. A
            // single line with ellipsis keeps a long title from wrapping within the fixed height.
            Text(
                text = title,
                modifier = Modifier,
                color = Color(ThemePalette.compose(ThemePalette.text()).toULong()),
                fontSize = 22.sp,
                fontWeight = FontWeight(700),
                fontFamily = AcornFonts.clock,
                overflow = TextOverflow.Ellipsis,
                softWrap = false,
                maxLines = 1,
            )
            // The weighted spacer takes the leftover width, which holds the chevron at the right
            // edge.
            Spacer(Modifier.weight(1f))
            // The chevron has no content description, so accessibility services skip it and read
            // the title text.
            Icon(
                painter = painterResource(AppResources.drawable.ic_ni_chevron_right),
                contentDescription = null,
                modifier = Modifier.size(22.dp),
                tint = Color(ThemePalette.compose(ThemePalette.accent()).toULong()),
            )
        }
    }
}
