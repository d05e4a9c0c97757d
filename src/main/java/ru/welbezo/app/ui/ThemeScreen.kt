/*
 * Lets the user choose between three theme options, identified by 0, 1 and 2. The screen seeds one
 * remembered state from ThemeStore.get(). Each option reads that state to decide whether it is
 * highlighted, and passes it to ThemePick as its click handler. A selected option gets a card
 * tinted with the accent colour, an accent label and a filled ball. The other options get the
 * plain card, the text colour and a ring.
 */
package ru.welbezo.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ru.welbezo.app.ui.theme.AcornFontSet as AcornFonts

object ThemeScreen {
    @JvmStatic
    @Composable
    fun screen(onBack: () -> Unit) {
        // remember reads ThemeStore only on first composition; afterwards picked changes only when
        // something writes to it, such as the ThemePick handlers.
        val picked = remember { mutableStateOf(ThemeStore.get()) }
        ExcludeHeader.bar(UiStrings.t("Тема"), onBack)
        // The integer is the option's identity: a row is selected when picked.value equals it, so
        // a stored value outside 0..2 highlights no row.
        ThemeChoice(UiStrings.t("Системная"), 0, picked)
        ThemeChoice(UiStrings.t("Светлая"), 1, picked)
        ThemeChoice(UiStrings.t("Тёмная"), 2, picked)
    }

    @Composable
    private fun ThemeChoice(label: String, value: Int, picked: MutableState<Int>) {
        // Reading picked.value here subscribes each row to the state, so every row recomposes when
        // the selection changes.
        val choice = picked.value
        Spacer(Modifier.height(16.dp))
        val on = choice == value
        // clip comes before clickable, so the touch ripple is bounded by the 18dp rounded corners.
        val open = Modifier.fillMaxWidth().height(CARD.dp)
            .clip(RoundedCornerShape(18.dp))
            .clickable(onClick = ThemePick(value, picked))
        // For the selected row, the accent is set to alpha WASH (0.22, about 22% opacity), and its
        // packed bits are handed to CardPaint; the other rows use the untinted modifier.
        val row = if (on) CardPaint(open, Color(ThemePalette.compose(ThemePalette.accent()).toULong()).copy(alpha = WASH).value.toLong()) else open
        AcornCard(row) { ThemeLine(label, on) }
    }

    @Composable
    private fun ThemeLine(label: String, selected: Boolean) {
        // fillMaxSize makes the row as tall as the 76dp card, which gives CenterVertically room to
        // centre the ball and label.
        Row(Modifier.fillMaxWidth().fillMaxSize(), verticalAlignment = Alignment.CenterVertically) {
            ThemeBall(selected)
            Spacer(Modifier.width(12.dp))
            val ink = if (selected) ThemePalette.accent() else ThemePalette.text()
            Text(
                label, Modifier, Color(ThemePalette.compose(ink).toULong()), 22.sp,
                fontWeight = FontWeight.Bold,
                fontFamily = AcornFonts.clock,
                overflow = TextOverflow.Ellipsis,
                softWrap = false,
                maxLines = 1,
            )
        }
    }

    // Filled ball for the picked option, ring with a hole otherwise.
    @Composable
    private fun ThemeBall(selected: Boolean) {
        // A 50dp corner on a 22dp box is clamped to half the size, so both the ball and the hole
        // are circles.
        val ring = Color(ThemePalette.compose(if (selected) ThemePalette.accent() else ThemePalette.mutedText()).toULong())
        val shape = RoundedCornerShape(50.dp)
        Box(Modifier.size(BALL.dp).clip(shape).background(ring, shape), contentAlignment = Alignment.Center) {
            // The 14dp surface-coloured hole centred in the 22dp ball leaves a ring (22 − 14) / 2
            // = 4dp wide.
            if (!selected) {
                Spacer(
                    Modifier.size(HOLE.dp)
                        .clip(shape)
                        .background(Color(ThemePalette.compose(ThemePalette.surface()).toULong()), shape),
                )
            }
        }
    }
}

private const val BALL = 22f
private const val CARD = 76f
private const val HOLE = 14f
private const val WASH = 0.22f
