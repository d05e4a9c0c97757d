/*
 * Renders the home screen's session block: a status row, a running clock while the VPN is on, and,
 * when billing traffic is known, a tappable traffic summary. HomeSessionInfo reads the
 * VpnSessionSnapshot and optional BillingTraffic, and takes each row's height and font size from
 * DashboardLayout. The helpers after HomeSpendBar are plain functions that turn seconds, bytes and
 * instants into display text, and trafficBarColor maps trafficZone's result to a fill colour.
 * Whether the plan is unlimited comes from AccountSummary.unlimited(), not from the traffic
 * argument.
 */
package ru.welbezo.app.ui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale
import ru.welbezo.app.R
import ru.welbezo.app.ui.theme.AcornColors as Acorn
import ru.welbezo.app.vpn.VpnSessionSnapshot

@Composable
fun HomeSessionInfo(
    snapshot: VpnSessionSnapshot,
    traffic: BillingTraffic?,
    layout: DashboardLayout,
    onOpenTraffic: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val isOn = snapshot.state == VpnUiState.On
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 8.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        DashboardStatus(
            snapshot,
            layout,
            Modifier.fillMaxWidth().height(layout.status.dp),
        )

        // The clock row appears only in the On state; every other state gets the fixed-height
        // spacer below instead.
        if (snapshot.state == VpnUiState.On) {
            Spacer(modifier = Modifier.height(6.dp))
            DashboardFitText(
                formatSessionClock(if (isOn) snapshot.elapsedSeconds else 0L),
                layout.timerFont,
                Acorn.text,
                Modifier.fillMaxWidth()
                    .height(layout.timer.dp)
                    .testTag("home_session_timer"),
                1,
                true,
            )
        } else {
            // Keeps the layout height stable while the timer is hidden
            Spacer(modifier = Modifier.height(layout.timer.dp))
        }

        if (traffic != null) {
            val quota = traffic.quota
            // The whole traffic summary is one click target that calls onOpenTraffic. The
            // traffic_title string is its accessibility click label.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable(
                        onClickLabel = stringResource(R.string.traffic_title),
                        onClick = onOpenTraffic,
                    ),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Spacer(modifier = Modifier.height(10.dp))
                // Remaining bytes are shown as gigabytes inside the home_traffic_left string. For
                // an unlimited plan, the text becomes the infinity sign at a fixed 56f size
                // instead of layout.remainFont.
                var valueText = stringResource(R.string.home_traffic_left, formatTrafficGb(quota.remaining))
                var valueFont = layout.remainFont
                if (AccountSummary.unlimited()) {
                    valueText = "\u221E"
                    valueFont = 56f
                }
                DashboardFitText(
                    valueText,
                    valueFont,
                    Acorn.text,
                    Modifier.fillMaxWidth()
                        .height(layout.remain.dp)
                        .testTag("home_session_remain"),
                    1,
                    true,
                )
                Spacer(modifier = Modifier.height(8.dp))
                // The spend bar is left out for unlimited plans, so the column gets shorter in
                // that case.
                if (!AccountSummary.unlimited()) {
                    HomeSpendBar(
                        percent = quota.percent,
                        modifier = Modifier.testTag("home_session_bar"),
                    )
                }
                Spacer(modifier = Modifier.height(12.dp))
                DashboardFitText(
                    quota.planName,
                    layout.planFont,
                    Acorn.text,
                    Modifier.fillMaxWidth()
                        .height(layout.plan.dp)
                        .testTag("home_session_plan"),
                    1,
                    true,
                )
                DashboardFitText(
                    stringResource(R.string.home_plan_until, formatPlanUntilDate(traffic.expiresAt)),
                    layout.untilFont,
                    Acorn.textSecondary,
                    Modifier.fillMaxWidth()
                        .height(layout.until.dp)
                        .testTag("home_session_until"),
                    1,
                )
            }
        }
    }
}

@Composable
fun HomeSpendBar(
    percent: Double,
    modifier: Modifier = Modifier,
) {
    // Maps a 0–100 percent onto a bar fraction. For example, 45.0 gives 0.45, 130.0 is capped at
    // 1.0, and a negative value gives 0.0.
    val fraction = (percent / 100).coerceIn(0.0, 1.0).toFloat()
    val fill = trafficBarColor(percent)
    Canvas(
        modifier = modifier
            .fillMaxWidth()
            .width(220.dp)
            .height(6.dp),
    ) {
        // A radius of half the height gives both the grey track and the fill rounded ends: 3dp for
        // the 6dp bar.
        val radius = CornerRadius(size.height / 2, size.height / 2)
        drawRoundRect(
            color = Acorn.grey200,
            size = size,
            cornerRadius = radius,
        )
        // At zero use, only the grey track is drawn.
        if (fraction > 0f) {
            drawRoundRect(
                color = fill,
                size = Size(width = size.width * fraction, height = size.height),
                cornerRadius = radius,
            )
        }
    }
}

/**
 * Zone 2 uses the error colour, zone 1 the primary colour, and any other zone value the success
 * colour.
 */
fun trafficBarColor(percent: Double): Color = when (trafficZone(percent)) {
    2 -> Acorn.error
    1 -> Acorn.primary
    else -> Acorn.success
}

internal fun formatPlanUntilDate(
    expiresAt: Instant,
    locale: Locale = Locale.getDefault(),
    zone: ZoneId = ZoneId.systemDefault(),
): String {
    // Gives the day number and the month name in the given locale, after converting the instant to
    // the given zone. Because of that conversion, the same instant can show a different day in
    // another zone.
    val formatter = DateTimeFormatter.ofPattern("d MMMM", locale)
    return formatter.format(expiresAt.atZone(zone))
}

internal fun formatSessionClock(seconds: Long): String {
    // Negative input shows as 00:00:00. For example, 3725 seconds gives 1 hour, 2 minutes and 5
    // seconds, so "01:02:05". Hours do not wrap at 24, so 90000 seconds gives "25:00:00".
    // Locale.US keeps the digits ASCII.
    val value = seconds.coerceAtLeast(0L)
    val hours = value / 3600L
    val minutes = value.rem(3600L) / 60L
    val secs = value.rem(60L)
    return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, secs)
}

/**
 * Divides by 2^30 and keeps one decimal, with the locale choosing the separator. For example,
 * 1610612736 bytes gives "1.5" in Locale.US. Negative byte counts show as "0.0".
 */
internal fun formatTrafficGb(bytes: Long, locale: Locale = Locale.getDefault()): String =
    String.format(
        locale,
        "%.1f",
        bytes.coerceAtLeast(0L) / 1_073_741_824.0,
    )
