/*
 * Draws one tappable support entry: a spacer, then a 76dp card whose content row shows a chat
 * mark, a one-line bold title and an accent chevron. card is the entry point, and SupportCardLine
 * fills the card. The colours come from BrandBadges.color applied to the file-level constants, and
 * the result is used as Compose's packed ULong colour value.
 */
package ru.welbezo.app.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ru.welbezo.app.R
import ru.welbezo.app.ui.theme.AcornFontSet as AcornFonts

object SupportCard {
    @JvmStatic
    @Composable
    fun card(modifier: Modifier, title: String, onOpen: () -> Unit) {
        // The gap is emitted before the card as a sibling, so it separates the card from whatever
        // the caller placed above it, not from what follows.
        Spacer(Modifier.height(GAP.dp))
        // The caller's modifier is kept and only gets a fixed height, so width and other placement
        // stay the caller's choice.
        AcornCard(modifier.height(76.dp)) { SupportCardLine(title, onOpen) }
    }

    @Composable
    private fun SupportCardLine(title: String, onOpen: () -> Unit) {
        // Because the clickable Row fills the whole card, a tap anywhere on the card runs onOpen,
        // not only a tap on the title.
        Row(
            Modifier.fillMaxSize().clickable(onClick = onOpen),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            val text = Color(BrandBadges.color(TEXT).toULong())
            val accent = Color(BrandBadges.color(ORANGE).toULong())
            BrandMark.mark(R.drawable.ic_ni_chat)
            Spacer(Modifier.width(12.dp))
            // With no soft wrap and one line, a long title is cut with an ellipsis instead of
            // growing the fixed-height card.
            Text(
                title, Modifier, text, 22.sp,
                fontWeight = FontWeight.Bold,
                fontFamily = AcornFonts.clock,
                overflow = TextOverflow.Ellipsis,
                softWrap = false,
                maxLines = 1,
            )
            // The weighted spacer takes all leftover width, which pushes the chevron to the right
            // edge whatever the title length.
            Spacer(Modifier.weight(1f))
            // The null content description marks the chevron as decorative for accessibility
            // services.
            Icon(painterResource(R.drawable.ic_ni_chevron_right), null, Modifier.size(22.dp), accent)
        }
    }
}

private const val GAP = 10f
private const val ORANGE = 0xFFF49048L
private const val TEXT = 0xFFE6E6E6L
