/*
 * Stacks a card under a 10 dp spacer, either at a fixed 76 dp height or as a section whose label
 * pill sits over the card's top edge. card and section only pass a different fixed flag to place,
 * which builds both kinds. The caller's modifier goes to AcornCard alone, and the label has its
 * own modifier. The label is drawn only for sections, after the card in the same Box, so it paints
 * on top.
 */
package ru.welbezo.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Карточки с отступом сверху: фиксированной высоты или секция с лейблом.
 */
public object EdgeCard {
    /** Высота карточки фиксированной высоты, dp. */
    internal const val CARD: Float = 76f

    /** Отступ над карточкой, dp. */
    private const val GAP: Float = 10f

    /** Отступ сверху у секции, под половину лейбла, dp. */
    private const val HALF: Float = 12f

    /** Цвет текста лейбла секции. */
    private const val INK: Long = 0xFF232325

    private const val ORANGE: Long = 0xFFF49048

    private const val PAD_TOP: Int = 13

    /** Карточка фиксированной высоты без лейбла. */
    @Composable
    public fun card(label: String, argb: Long, modifier: Modifier, content: @Composable () -> Unit) {
        // With fixed = true there is no top padding, the height is pinned to CARD and no label is
        // drawn.
        place(label = label, argb = argb, modifier = modifier, content = content, fixed = true)
    }

    /** Секция с лейблом на фоне цвета [argb]. */
    @Composable
    public fun section(label: String, argb: Long, modifier: Modifier, content: @Composable () -> Unit) {
        // With fixed = false the card shifts down by HALF, its height follows the content and the
        // label is drawn.
        place(label = label, argb = argb, modifier = modifier, content = content, fixed = false)
    }

    @Composable
    private fun place(label: String, argb: Long, modifier: Modifier, content: @Composable () -> Unit, fixed: Boolean) {
        // The spacer sits outside the Box, so for a section GAP adds to HALF: the card starts 10 +
        // 12 = 22 dp below the item before it.
        Spacer(modifier = Modifier.height(GAP.dp))
        Box(modifier = Modifier.fillMaxWidth()) {
            // У секции карточка сдвинута вниз, чтобы лейбл лёг на её верхний край.
            val top = if (fixed) 0.dp else HALF.dp
            // The padding is appended to the caller's modifier, so the modifiers the caller passed
            // apply outside it.
            val padded = modifier.padding(top = top)
            // For a fixed card top is 0 dp, so height(CARD) makes the card exactly 76 dp tall.
            AcornCard(modifier = if (fixed) padded.height(CARD.dp) else padded, content = content)
            if (!fixed) {
                // One shape both clips the text and fills its background. Because padding comes
                // after background, the colour also covers the 10 dp and 2 dp margins.
                val shape = RoundedCornerShape(20.dp)
                // Single line with ellipsis keeps the pill one line tall however long the label
                // is.
                Text(
                    text = label,
                    modifier = Modifier
                        .align(Alignment.TopCenter)
                        .clip(shape)
                        .background(Color(BrandBadges.color(argb).toULong()), shape)
                        .padding(horizontal = 10.dp, vertical = 2.dp),
                    color = Color(BrandBadges.color(INK).toULong()),
                    fontSize = 15.sp,
                    fontWeight = FontWeight(700),
                    fontFamily = null,
                    overflow = TextOverflow.Ellipsis,
                    softWrap = false,
                    maxLines = 1,
                )
            }
        }
    }
}
