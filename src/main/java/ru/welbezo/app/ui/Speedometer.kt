package ru.welbezo.app.ui

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ru.welbezo.app.R
import ru.welbezo.app.ui.theme.AcornColors as Acorn
import ru.welbezo.app.ui.theme.AcornFontSet as AcornFonts
import java.util.Locale

/**
 * Hides itself entirely when inactive. Otherwise it raises the reading to the floor, formats the
 * speed and peak strings, and turns the reading into a 0..1 progress against a ceiling of at least
 * SPEEDOMETER_FLOOR_BYTES. It eases that progress over 220 ms and stacks four rows whose heights
 * all scale with the available width.
 */
@Composable
fun HomeSpeedometer(
    bytesPerSecond: Long,
    active: Boolean,
    modifier: Modifier = Modifier,
    speedFontSp: Float = 48f,
    floorBytes: Long = 0L,
    sessionMinBytes: Long = 0L,
    sessionMaxBytes: Long = 0L,
    compact: Boolean = false,
    ceilingBytes: Long = SPEEDOMETER_FLOOR_BYTES,
    readingAvailable: Boolean = true,
    peakBytes: Long = 0L,
) {
    // The return comes before any remember or animation call, so an inactive meter holds no state.
    // When it appears again, the animation starts at the current target instead of sweeping up
    // from zero.
    if (!active) return
    // A reading below the floor is replaced by it: bytesPerSecond 50_000 with floorBytes 125_000
    // shows 125_000, and a negative result is clamped to 0.
    val liveBytes = speedometerLiveBytes(bytesPerSecond, floorBytes)
    // An unavailable reading shows a dash, and its progress is also forced to 0 below, so the bar
    // shows only the empty track.
    val speedText = if (readingAvailable) speedometerFieldValue(liveBytes) else "—"
    val speedUnit = stringResource(R.string.home_speed_mbps)
    // A peak of zero or less has nothing meaningful to show and also renders as a dash.
    val peakText = if (peakBytes > 0L) speedometerFieldValue(peakBytes) else "—"
    val speedCd =
        stringResource(R.string.home_speedometer_cd, speedText, speedUnit)
    val peakCd =
        stringResource(R.string.home_speed_peak_cd, peakText, speedUnit)

    // A ceiling below the floor is raised to it: ceilingBytes 0 becomes 125_000, so a live 62_500
    // gives progress 0.5.
    val rawProgress =
        if (readingAvailable) speedometerProgress(liveBytes, ceilingBytes.coerceAtLeast(SPEEDOMETER_FLOOR_BYTES))
        else 0f
    val animatedProgress by animateFloatAsState(
        targetValue = rawProgress,
        animationSpec = tween(durationMillis = 220),
        label = "live_speed_scale",
    )
    BoxWithConstraints(
        modifier = modifier
            .widthIn(max = 320.dp)
            .fillMaxWidth(),
    ) {
        // Row heights are fractions 0.16, 0.48, 0.16 (the bar box reuses liveRowHeight) and 0.2,
        // which add up to exactly the column height. At the 150 dp cap they are 24, 72, 24 and 30
        // dp.
        val scale = maxWidth.value.coerceAtMost(150f)
        val liveRowHeight = 0.16f * scale
        val valueRowHeight = 0.48f * scale
        val peakRowHeight = 0.2f * scale
        val fontScale = LocalDensity.current.fontScale
        // Dividing by fontScale turns a dp budget into sp, so scaled text still fits the row. With
        // speedFontSp 48, fontScale 1 and a 72 dp row this is min(17, 19.2, 21.6) = 17, and it
        // never drops below 9/fontScale.
        val unitMaxSp = minOf(17f, minOf(speedFontSp * 0.4f, 0.3f * valueRowHeight / fontScale))
            .coerceAtLeast(9f / fontScale)
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .height(scale.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            Row(
                modifier = Modifier.height(liveRowHeight.dp),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Canvas(modifier = Modifier.size(4.dp)) {
                    drawCircle(
                        color = if (readingAvailable) Acorn.success else Acorn.textSecondary,
                    )
                }
                // The row height minus 2 dp is divided by the 1.2 line-height factor and
                // fontScale, then capped at 10. A 24 dp row gives 18.3, so 10 is used, while a 9.6
                // dp row gives about 6.3 sp.
                val liveSp = minOf(10f, (liveRowHeight - 2).coerceAtLeast(1f) / (fontScale * 1.2f))
                val liveLabelSp = liveSp.sp
                val liveLabelLineHeight = (liveSp * 1.2f).sp
                Text(
                    text = "LIVE",
                    fontSize = liveLabelSp,
                    lineHeight = liveLabelLineHeight,
                    fontWeight = FontWeight.SemiBold,
                    letterSpacing = 1.5.sp,
                    color = Acorn.textSecondary,
                )
            }
            // The description sits on the whole row, so the value and its unit are announced as
            // one phrase.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(valueRowHeight.dp)
                    .semantics { contentDescription = speedCd },
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The font is sized against the fixed template rather than the value, so the
                // digits keep the same size as the reading changes. Width splits 0.6 to 0.4
                // between the value and the unit.
                SpeedField(
                    value = speedText,
                    template = "99999.9",
                    maxSp = speedFontSp,
                    color = Acorn.text,
                    modifier = Modifier
                        .weight(0.6f)
                        .fillMaxHeight()
                        .testTag("home_live_value"),
                    align = TextAlign.End,
                    bold = true,
                )
                Spacer(Modifier.width(8.dp))
                SpeedField(
                    value = speedUnit,
                    template = speedUnit,
                    maxSp = unitMaxSp,
                    color = Acorn.primary,
                    modifier = Modifier
                        .weight(0.4f)
                        .fillMaxHeight()
                        .testTag("home_live_unit"),
                    align = TextAlign.Start,
                )
            }
            // The bar box takes the live row's height and is centred. Its width is capped at 220
            // dp, and 16 dp of padding on each side leaves at most 188 dp for the bar itself.
            Box(
                modifier = Modifier
                    .widthIn(max = SPEEDOMETER_BAR_MAX_DP.dp)
                    .fillMaxWidth()
                    .height(liveRowHeight.dp)
                    .padding(horizontal = 16.dp),
                contentAlignment = Alignment.Center,
            ) {
                Canvas(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(SPEEDOMETER_BAR_THICKNESS_DP.dp)
                        .testTag("home_live_scale"),
                    onDraw = { drawSpeedBar(animatedProgress, this) },
                )
            }
            // The label, value and unit weights (0.32, 0.4 and 0.28) add up to 1 and share the
            // width left after the 6 dp spacer.
            Row(
                modifier = Modifier
                    .widthIn(max = SPEEDOMETER_BAR_MAX_DP.dp)
                    .fillMaxWidth()
                    .height(peakRowHeight.dp)
                    .semantics { contentDescription = peakCd },
                verticalAlignment = Alignment.CenterVertically,
            ) {
                SpeedField(
                    value = stringResource(R.string.home_speed_peak_short),
                    template = stringResource(R.string.home_speed_peak_short),
                    maxSp = 10f,
                    color = Acorn.textSecondary,
                    modifier = Modifier
                        .weight(0.32f)
                        .fillMaxHeight(),
                    align = TextAlign.Start,
                )
                SpeedField(
                    value = peakText,
                    template = "99999.9",
                    maxSp = 11f,
                    color = Acorn.text,
                    modifier = Modifier
                        .weight(0.4f)
                        .fillMaxHeight()
                        .testTag("home_peak_value"),
                    align = TextAlign.End,
                )
                Spacer(Modifier.width(6.dp))
                SpeedField(
                    value = speedUnit,
                    template = speedUnit,
                    maxSp = 10f,
                    color = Acorn.textSecondary,
                    modifier = Modifier
                        .weight(0.28f)
                        .fillMaxHeight()
                        .testTag("home_peak_unit"),
                    align = TextAlign.Start,
                )
            }
        }
    }
}

/**
 * Finds the largest font size, stepping down from maxSp by 0.5 sp, at which the template fits on
 * one line inside the box's width and height. It then draws the actual value with that style,
 * aligned to the start or end of the box.
 */
@Composable
public fun SpeedField(
    value: String,
    template: String,
    maxSp: Float,
    color: Color,
    modifier: Modifier,
    align: TextAlign,
    bold: Boolean = false,
) {
    val textMeasurer = rememberTextMeasurer()
    val density = LocalDensity.current
    BoxWithConstraints(
        modifier = modifier,
        contentAlignment = if (align == TextAlign.End) Alignment.CenterEnd else Alignment.CenterStart,
    ) {
        // The value is not a key, so a new reading reuses the cached style. Only a change of box
        // size, density, template, cap or weight triggers a new measurement.
        val style = remember(constraints, density, template, maxSp, bold, textMeasurer) {
            val maxWidth = constraints.maxWidth
            var fontSp = maxSp
            var current = TextStyle(
                fontSize = fontSp.sp,
                fontWeight = if (bold) FontWeight.Bold else FontWeight.SemiBold,
                fontFamily = AcornFonts.sans,
                fontFeatureSettings = "tnum",
                lineHeight = (fontSp * 1.2f).sp,
            )
            // Shrink the font in half-sp steps until the template fits on one line.
            while (fontSp > 3f) {
                val layout = textMeasurer.measure(
                    text = template,
                    style = current,
                    maxLines = 1,
                    constraints = Constraints(maxWidth = maxWidth),
                )
                // Width is taken from the line's own left and right edges, not the layout box. The
                // one-pixel margin on both checks rejects a line that exactly fills the box.
                val lineWidth = layout.getLineRight(0) - layout.getLineLeft(0)
                val fits = lineWidth <= maxWidth - 1f &&
                    layout.multiParagraph.height <= constraints.maxHeight - 1f
                if (fits) break
                fontSp -= 0.5f
                current = current.copy(
                    fontSize = fontSp.sp,
                    lineHeight = (fontSp * 1.2f).sp,
                )
            }
            current
        }
        // Filling the width lets textAlign take effect inside the box. The single-line,
        // non-wrapping settings keep a value longer than the template on one line.
        Text(
            text = value,
            modifier = Modifier.fillMaxWidth(),
            color = color,
            textAlign = align,
            softWrap = false,
            maxLines = 1,
            style = style,
        )
    }
}

/**
 * The grey track and the gradient fill are strokes as thick as the canvas, drawn along its
 * vertical centre with round caps. A knob of radius 0.65 × height marks the end of the fill, which
 * is 3.25 dp at the 5 dp thickness.
 */
fun drawSpeedBar(
    progress: Float,
    scope: DrawScope,
) {
    val barHeight = scope.size.height / 2
    scope.drawLine(
        color = Acorn.grey200,
        start = Offset(0.0f, barHeight),
        end = Offset(scope.size.width, barHeight),
        strokeWidth = scope.size.height,
        cap = StrokeCap.Round,
    )
    // Without progress only the track is drawn, so no knob is left sitting at the left edge.
    if (progress <= 0f) return
    // For example, progress 0.5 on a 188 dp bar ends the fill and centres the knob at 94 dp.
    val fillWidth = progress * scope.size.width
    scope.drawLine(
        brush = Brush.horizontalGradient(
            colors = listOf(Acorn.primary, Acorn.primaryLight),
        ),
        start = Offset(0f, barHeight),
        end = Offset(fillWidth, barHeight),
        strokeWidth = scope.size.height,
        cap = StrokeCap.Round,
    )
    scope.drawCircle(
        color = Acorn.primaryLight,
        radius = 0.65f * scope.size.height,
        center = Offset(fillWidth, barHeight),
    )
}

/**
 * Converts bytes per second to megabits with ×8/1 000 000 and one decimal, clamping negatives to
 * 0. Locale.US keeps the decimal point a dot on every device, so 125_000 formats as "1.0".
 */
fun formatSpeedometerValue(bytes: Long): String =
    String.format(
        Locale.US,
        "%.1f",
        bytes.coerceAtLeast(0L) * 8.0 / 1_000_000.0,
    )

/**
 * Formats as "1.0". It is the lowest scale ceiling HomeSpeedometer allows and the starting point
 * for speedometerCeilingBytes.
 */
const val SPEEDOMETER_FLOOR_BYTES: Long = 125_000L

const val SPEEDOMETER_BAR_MAX_DP: Float = 220f

const val SPEEDOMETER_BAR_THICKNESS_DP: Float = 5f

/**
 * Clamps a width to the range 8 up to maxWidthDp: -5 gives 8 and 300 gives 220. If maxWidthDp is
 * below 8, the result is still 8.
 */
fun speedometerBarWidthDp(
    scaleWidthDp: Float,
    maxWidthDp: Float = SPEEDOMETER_BAR_MAX_DP,
): Float {
    val w = scaleWidthDp.coerceAtLeast(0f)
    return minOf(w, maxWidthDp).coerceAtLeast(8f)
}

fun speedometerCeilingBytes(maxBytesPerSecond: Long): Long {
    var ceiling = SPEEDOMETER_FLOOR_BYTES
    // Double the scale until it leaves 15% headroom above the fastest reading.
    while (ceiling < maxBytesPerSecond * 1.15 && ceiling < Long.MAX_VALUE / 2) {
        ceiling *= 2
    }
    return ceiling
}

/**
 * Gives 0 when inactive, otherwise the same floored value HomeSpeedometer computes for its live
 * reading.
 */
fun speedometerDisplayBytes(
    active: Boolean,
    bytesPerSecond: Long,
    floorBytes: Long,
    sessionMinBytes: Long,
    peakBytesPerSecond: Long = 0L,
): Long {
    if (!active) return 0L
    return speedometerLiveBytes(bytesPerSecond, floorBytes)
}

fun speedometerFieldValue(bytes: Long): String {
    // Readings above 99999.9 Mbps do not fit the field.
    if (bytes > 12_499_987_500L) return ">99999"
    return formatSpeedometerValue(bytes)
}

fun speedometerHasReading(bytes: Long): Boolean = bytes > 0L

fun speedometerLiveBytes(
    bytesPerSecond: Long,
    floorBytes: Long,
): Long = maxOf(bytesPerSecond, floorBytes).coerceAtLeast(0L)

fun speedometerProgress(
    displayBytes: Long,
    maxScaleBytes: Long,
): Float {
    // A ceiling of zero or less would divide by zero or flip the sign, so it yields 0. Ratios are
    // clamped, so 250_000 over 125_000 gives 2.0, which shows as a full bar at 1.0.
    if (maxScaleBytes <= 0L) return 0f
    return (displayBytes.toDouble() / maxScaleBytes).coerceIn(0.0, 1.0).toFloat()
}

fun speedometerShownValue(displayBytes: Long): String = formatSpeedometerValue(displayBytes)

fun speedometerUsesMbps(fromBytes: Long): Boolean = true

fun speedometerZoneColor(
    progress: Float,
    enabled: Boolean = true,
): Color {
    // Progress below 0.20 is slow, from 0.20 up to just under 0.70 is mid, and 0.70 or above is
    // fast, so exactly 0.2 gives the mid colour. When disabled, the chosen colour is dimmed to
    // alpha 0.38.
    val base = when {
        progress < 0.20f -> SpeedometerSlow
        progress < 0.70f -> SpeedometerMid
        else -> SpeedometerFast
    }
    return if (!enabled) base.copy(alpha = 0.38f) else base
}

val SpeedometerSlow = Color(0xFF789B83)

val SpeedometerMid = Color(0xFFCF986B)

val SpeedometerFast = Color(0xFFC67D76)

/**
 * Formats as "100.0" through formatSpeedometerValue.
 */
const val SPEEDOMETER_SCALE_BYTES: Long = 12_500_000L
