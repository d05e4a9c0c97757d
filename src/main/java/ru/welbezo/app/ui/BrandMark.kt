/*
 * Draws a round 44 dp badge. A 12%-alpha wash of the brand color sits behind a 22 dp icon tinted
 * in that color at full strength.
 */
package ru.welbezo.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.currentComposer
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

object BrandMark {
    private const val ORANGE = 0xFFF49048L
    private const val WASH = 0.12f

    @JvmStatic
    @Composable
    fun mark(iconRes: Int) {
        val color = Color(BrandBadges.color(ORANGE).toULong())
        val shape = RoundedCornerShape(50.dp)
        // The box stays open until close() below, so the Icon is its child and is centered by the
        // box's measure policy.
        Blocks.box(
            Modifier
                .size(44.dp)
                .clip(shape)
                .background(color.copy(alpha = WASH), shape)
        )
        Icon(
            painterResource(iconRes),
            null,
            Modifier.size(22.dp),
            tint = color
        )
        Blocks.close(currentComposer)
    }
}
