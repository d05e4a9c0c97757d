@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package ru.welbezo.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Java cannot call Compose members whose JVM names are mangled for Color, Dp, TextUnit and the like;
// each helper here takes plain Float/Long/Int values (dp, sp, packed colours) and calls the member.
object Bridge {
    @JvmStatic
    @Composable
    fun text(
        text: String,
        modifier: Modifier,
        color: Long,
        sizeSp: Float,
        weight: FontWeight?,
        family: FontFamily?,
        lineHeightSp: Float,
        overflow: Int,
        softWrap: Boolean,
        maxLines: Int,
        minLines: Int,
    ) {
        // A zero size or line height keeps the style's own value; overflow 1 clips, 2 ellipsizes,
        // 3 lets the text run over.
        Text(
            text,
            modifier,
            color = Color(color.toULong()),
            fontSize = if (sizeSp == 0f) TextUnit.Unspecified else sizeSp.sp,
            fontWeight = weight,
            fontFamily = family,
            lineHeight = if (lineHeightSp == 0f) TextUnit.Unspecified else lineHeightSp.sp,
            overflow = TextOverflow(if (overflow == 0) 1 else overflow),
            softWrap = softWrap,
            maxLines = if (maxLines == 0) Int.MAX_VALUE else maxLines,
            minLines = if (minLines == 0) 1 else minLines,
        )
    }

    @JvmStatic
    @Composable
    fun icon(painter: Painter, modifier: Modifier, tint: Long) {
        Icon(painter, null, modifier, Color(tint.toULong()))
    }

    @JvmStatic
    fun background(modifier: Modifier, color: Long, shape: Shape): Modifier =
        modifier.background(Color(color.toULong()), shape)

    @JvmStatic
    fun clickable(modifier: Modifier, enabled: Boolean, onClick: () -> Unit): Modifier =
        modifier.clickable(enabled = enabled, onClick = onClick)

    @JvmStatic
    fun padding(modifier: Modifier, horizontal: Float, vertical: Float): Modifier =
        modifier.padding(horizontal = horizontal.dp, vertical = vertical.dp)

    @JvmStatic
    fun padding(modifier: Modifier, start: Float, top: Float, end: Float, bottom: Float): Modifier =
        modifier.padding(start.dp, top.dp, end.dp, bottom.dp)

    @JvmStatic
    fun offset(modifier: Modifier, x: Float, y: Float): Modifier = modifier.offset(x.dp, y.dp)

    @JvmStatic
    fun height(modifier: Modifier, dp: Float): Modifier = modifier.height(dp.dp)

    @JvmStatic
    fun width(modifier: Modifier, dp: Float): Modifier = modifier.width(dp.dp)

    @JvmStatic
    fun size(modifier: Modifier, dp: Float): Modifier = modifier.size(dp.dp)

    @JvmStatic
    fun rounded(dp: Float): RoundedCornerShape = RoundedCornerShape(dp.dp)

    /** The packed colour with its alpha replaced. */
    @JvmStatic
    fun alpha(alpha: Float, color: Long): Long = Color(color.toULong()).copy(alpha = alpha).value.toLong()

    @JvmStatic
    fun spacedBy(dp: Float): Arrangement.HorizontalOrVertical = Arrangement.spacedBy(dp.dp)

    /** A negative capitalization or a null autoCorrect leaves that option unspecified. */
    @JvmStatic
    fun keyboardOptions(capitalization: Int, autoCorrect: Boolean?, keyboardType: Int, imeAction: Int): KeyboardOptions =
        KeyboardOptions(
            capitalization = with(KeyboardCapitalization) {
                listOf(None, Characters, Words, Sentences).getOrElse(capitalization) { Unspecified }
            },
            autoCorrectEnabled = autoCorrect,
            keyboardType = with(KeyboardType) {
                listOf(Unspecified, Text, Ascii, Number, Phone, Uri, Email, Password, NumberPassword, Decimal)
                    .getOrElse(keyboardType) { Unspecified }
            },
            imeAction = with(ImeAction) {
                listOf(None, Default, Go, Search, Send, Previous, Next, Done).getOrElse(imeAction) { Unspecified }
            },
        )
}
