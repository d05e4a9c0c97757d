/*
 * Builds the exclusions hub: two tappable cards, one for apps and one for sites, each tied to a
 * shared mode state and its own index. HUB, APPS and SITES are the values that state holds. title
 * turns the current value into a screen header using the same string keys the cards display, so a
 * card label and the header it leads to match. Each card passes the mode state and its index to
 * ExcludeOpen, and the result becomes that card's click handler.
 */
package ru.welbezo.app.ui

import androidx.compose.runtime.MutableState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.ui.Alignment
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ru.welbezo.app.R
import ru.welbezo.app.ui.theme.AcornFontSet as AcornFonts

object ExcludeHub {
    const val HUB = 0
    const val APPS = 1
    const val SITES = 2
    private const val TEXT = 0xFFE6E6E6
    private const val ORANGE = 0xFFF49048

    /**
     * Any index other than APPS or SITES, HUB included, falls to the general exclusions title, so
     * an unexpected value still gets a header.
     */
    fun title(index: Int): String = when (index) {
        APPS -> UiStrings.t("Приложения")
        SITES -> UiStrings.t("Сайты")
        else -> UiStrings.t("Исключения")
    }

    @Composable
    fun cards(mode: MutableState<Int>) {
        card(UiStrings.t("Приложения"), R.drawable.ic_ni_menu, APPS, mode)
        card(UiStrings.t("Сайты"), R.drawable.ic_ni_world_outline, SITES, mode)
    }

    @Composable
    private fun card(title: String, icon: Int, index: Int, mode: MutableState<Int>) {
        // The gap goes above every card, the first one included, so the pair sits 16 dp below
        // whatever precedes it.
        Spacer(Modifier.height(16.dp))
        AcornCard(Modifier.fillMaxWidth().height(EdgeCard.CARD.dp)) {
            Row(
                Modifier.fillMaxSize().clickable(onClick = ExcludeOpen(mode, index)),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                BrandMark.mark(icon)
                Spacer(Modifier.width(12.dp))
                Text(
                    title,
                    modifier = Modifier,
                    color = Color(BrandBadges.color(TEXT).toULong()),
                    fontSize = 22.sp,
                    fontWeight = FontWeight(700),
                    fontFamily = AcornFonts.clock,
                    overflow = TextOverflow.Ellipsis,
                    softWrap = false,
                    maxLines = 1,
                )
                // The weighted spacer takes all leftover width, which pushes the chevron to the
                // row's right edge whatever the title length.
                Spacer(Modifier.weight(1f))
                Icon(
                    painterResource(R.drawable.ic_ni_chevron_right),
                    contentDescription = null,
                    modifier = Modifier.size(22.dp),
                    tint = Color(BrandBadges.color(ORANGE).toULong()),
                )
            }
        }
    }
}
