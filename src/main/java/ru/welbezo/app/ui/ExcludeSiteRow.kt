/*
 * Draws one site exclusion entry: a card with a globe mark, the host name on a single line, and,
 * when a handler is given, a remove label that calls it on tap. Rows are meant to be stacked, and
 * each brings its own 10 dp gap above it.
 */
package ru.welbezo.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.ui.Alignment
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ru.welbezo.app.R
import ru.welbezo.app.ui.theme.AcornFontSet as AcornFonts

object ExcludeSiteRow {
    private const val TEXT = 0xFFE6E6E6
    private const val ORANGE = 0xFFF49048

    @JvmStatic
    @Composable
    fun row(host: String, onRemove: (() -> Unit)?) {
        Spacer(Modifier.height(10.dp))
        AcornCard(Modifier.fillMaxWidth().height(EdgeCard.CARD.dp)) {
            Row(Modifier.fillMaxSize(), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                BrandMark.mark(R.drawable.ic_ni_world_outline)
                Spacer(Modifier.width(12.dp))
                // The weight gives the host all the width left after the mark and the optional
                // label. A long host is therefore cut with an ellipsis instead of pushing the
                // remove label out of the card.
                Text(
                    host,
                    modifier = Modifier.weight(1f),
                    color = Color(BrandBadges.color(TEXT).toULong()),
                    fontSize = 18.sp,
                    fontWeight = FontWeight(700),
                    fontFamily = AcornFonts.clock,
                    overflow = TextOverflow.Ellipsis,
                    softWrap = false,
                    maxLines = 1,
                )
                // The remove action is only shown when a handler is given
                if (onRemove != null) {
                    Spacer(Modifier.width(12.dp))
                    // Only this label is clickable, not the whole card, so tapping the host name
                    // does nothing.
                    Text(
                        UiStrings.t("Убрать"),
                        modifier = Modifier.clickable(onClick = onRemove),
                        color = Color(BrandBadges.color(ORANGE).toULong()),
                        fontSize = 16.sp,
                        fontWeight = FontWeight(700),
                        fontFamily = AcornFonts.clock,
                        overflow = TextOverflow.Ellipsis,
                        softWrap = false,
                        maxLines = 1,
                    )
                }
            }
        }
    }
}
