/*
 * Shows the plan name, the remaining and total traffic, and a thin three-zone bar of the used
 * share, with trafficZone giving the zone index for a percent. HomeTrafficGauge builds the text
 * and the semantics, then passes the same AccountTraffic to drawTrafficGauge inside a 5 dp Canvas.
 */
package ru.welbezo.app.ui

import androidx.compose.foundation.Canvas
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ru.welbezo.app.R
import ru.welbezo.app.ui.theme.AcornColors as Acorn

@Composable
fun HomeTrafficGauge(
    traffic: AccountTraffic?,
    modifier: Modifier = Modifier,
) {
    // A null traffic composes nothing at all.
    if (traffic == null) return
    // The same summary is the whole column's content description and, unless unlimited, the
    // visible second line.
    val summary = stringResource(
        R.string.home_traffic_remaining,
        trafficGb(traffic.remaining),
        trafficGb(traffic.total),
    )
    Column(
        modifier
            .widthIn(max = 420.dp)
            .fillMaxWidth()
            .semantics { contentDescription = summary },
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            traffic.planName,
            color = Acorn.text,
            fontSize = 14.sp,
            textAlign = TextAlign.Center,
        )
        // Unlimited is read from AccountSummary, not from traffic; it swaps the summary for ∞ in
        // the primary text colour.
        val unlimited = AccountSummary.unlimited()
        Text(
            if (unlimited) "∞" else summary,
            color = if (unlimited) Acorn.text else Acorn.textSecondary,
            fontSize = 12.sp,
            textAlign = TextAlign.Center,
        )
        Canvas(
            Modifier
                .fillMaxWidth()
                .padding(top = 8.dp, bottom = 4.dp)
                .height(5.dp),
        ) { drawTrafficGauge(traffic, this) }
    }
}

/** The gauge bar of [HomeTrafficGauge]: three zones, the used part filled, a marker at the used share. */
fun drawTrafficGauge(traffic: AccountTraffic, scope: DrawScope) = with(scope) {
            // Index i of the zone loop picks from this list, so it needs one colour for each of
            // the three windows.
            val colors = listOf(
                Color(ThemePalette.fromArgb(0xFF789B83).toULong()),
                Color(ThemePalette.fromArgb(0xFFCF986B).toULong()),
                Color(ThemePalette.fromArgb(0xFFC67D76).toULong()),
            )
            // The stroke is as thick as the canvas and is centred at half height, so each line
            // fills the bar.
            val stroke = size.height
            val centerY = size.height / 2f
            val width = size.width
            // percent runs 0..100, so 120 clamps to 1.0 and -5 to 0.
            val usedFraction = (traffic.percent / 100.0)
                .coerceIn(0.0, 1.0)
                .toFloat()
            // Три зоны шкалы: до 75 %, до 95 % и до 100 %.
            listOf(0f, .75f, .95f, 1f).windowed(2).forEachIndexed { i, (start, end) ->
                val x0 = width * start
                val x1 = width * end
                // Each zone's full track is drawn at 30% alpha under its fill.
                drawLine(colors[i].copy(alpha = .30f), Offset(x0, centerY), Offset(x1, centerY), stroke)
                val fillEnd = width * usedFraction.coerceAtMost(end)
                // At 80% used, zone 0 fills to 0.75, zone 1 fills from 0.75 to 0.80, and zone 2 is
                // skipped because fillEnd is below x0.
                if (fillEnd > x0) {
                    drawLine(colors[i], Offset(x0, centerY), Offset(fillEnd, centerY), stroke)
                }
            }
            // Drawn last, the 2 dp marker spans the full bar height at the used share and sits on
            // top of the zones.
            drawLine(
                Acorn.text,
                Offset(width * usedFraction, 0f),
                Offset(width * usedFraction, size.height),
                2.dp.toPx(),
                cap = StrokeCap.Round,
            )
}

/**
 * The thresholds match the bar's zone edges, so 94.9 gives 1 and 95.0 gives 2.
 */
fun trafficZone(percent: Double): Int = when {
    percent >= 95.0 -> 2
    percent >= 75.0 -> 1
    else -> 0
}

fun trafficGb(bytes: Long): String = formatTrafficGb(bytes)
