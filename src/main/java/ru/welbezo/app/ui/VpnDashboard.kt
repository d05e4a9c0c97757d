/*
 * Builds the VPN home screen in Compose. VpnDashboard measures its padded area, asks
 * dashboardLayout for sizes, then stacks a brand header, the connection control and
 * HomeSessionInfo either side by side or one above the other, depending on layout.horizontal.
 * DashboardBrand and DashboardFitText both measure text with a TextMeasurer during composition and
 * shrink the font until it fits its space, down to a floor size. DashboardStatus crossfades the
 * status label and, for errors, adds a tappable diagnostic line and an explanation. The single
 * DashboardLayout computed at the top is passed down into the status and session panels.
 */
package ru.welbezo.app.ui

import androidx.compose.animation.Crossfade
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ru.welbezo.app.BuildConfig
import ru.welbezo.app.R
import ru.welbezo.app.ui.theme.AcornColors as Acorn
import ru.welbezo.app.ui.theme.AcornFontSet as AcornFonts
import ru.welbezo.app.vpn.ConnectFailReason
import ru.welbezo.app.vpn.VpnSessionSnapshot
import androidx.compose.runtime.currentComposer

/**
 * Picks the largest font size, starting at maxSp, whose measured layout fits the box's max width
 * and height without going over maxLines, then draws the text centered with that style. Every pass
 * measures synchronously during composition, so going from 22 sp down to 9 sp can take up to 26
 * measurements on one recomposition.
 */
@Composable
fun DashboardFitText(
    text: String,
    maxSp: Float,
    color: Color,
    modifier: Modifier,
    maxLines: Int = 1,
    bold: Boolean = false,
) {
    val measurer = rememberTextMeasurer()
    // The floor is 9 sp, or lower once the font scale passes about 1.11, because 10/fontScale then
    // drops below 9. For example, fontScale 2 gives a 5 sp floor, which renders at about 10 dp
    // instead of growing with the user's scale.
    val minimumSp = 9f.coerceAtMost(10f / LocalDensity.current.fontScale)
    BoxWithConstraints(modifier = modifier, contentAlignment = Alignment.Center) {
        // If maxSp is already at or below the floor, the loop never runs and the text is drawn at
        // maxSp without being measured.
        var size = maxSp
        var style = TextStyle(
            fontSize = size.sp,
            fontWeight = if (bold) FontWeight.Bold else FontWeight.Normal,
            fontFamily = AcornFonts.sans,
            lineHeight = (size * 1.2f).sp,
        )
        // Shrink in half-sp steps until the text fits the box or the minimum size is reached.
        while (size > minimumSp) {
            val paragraph = measurer.measure(
                text = text,
                style = style,
                maxLines = maxLines,
                constraints = Constraints(maxWidth = constraints.maxWidth),
            ).multiParagraph
            // The 0.5 px slack absorbs sub-pixel rounding, so text that exactly fills the box is
            // accepted. didExceedMaxLines is needed because width is constrained to the box and
            // would not show text that spilled onto extra lines.
            if (!paragraph.didExceedMaxLines &&
                paragraph.width <= constraints.maxWidth + 0.5f &&
                paragraph.height <= constraints.maxHeight + 0.5f
            ) {
                break
            }
            // The clamp stops the last step from going under the floor. For example, with a 9 sp
            // floor, a size of 9.3 steps to 9 and the loop ends, so the text is drawn at 9 sp even
            // if it still overflows. The line height is kept at 1.2 times the font size.
            size = (size - 0.5f).coerceAtLeast(minimumSp)
            style = style.copy(fontSize = size.sp, lineHeight = (size * 1.2f).sp)
        }
        Text(
            text = text,
            color = color,
            textAlign = TextAlign.Center,
            maxLines = maxLines,
            style = style,
        )
    }
}

/**
 * Lays out the logo, app name and version in one centered row, shrinking both text styles by one
 * shared scale factor until the whole row fits the header box.
 */
@Composable
public fun DashboardBrand() {
    val density = LocalDensity.current
    val appName = stringResource(R.string.app_name)
    val measurer = rememberTextMeasurer()
    BoxWithConstraints(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center,
    ) {
        // The logo aims for 64 dp but is capped at the box height, so a short header gets a
        // smaller logo.
        val targetLogoDp = 64f.coerceAtMost(maxHeight.value)
        // Keyed on constraints, density, name, logo size and measurer, so the measuring loop
        // reruns only when the fit could change, not on every recomposition.
        val styles = remember(constraints, density, appName, targetLogoDp, measurer) {
            var scale = 1f
            // scaled reads the captured var scale, so each candidate() call builds styles for the
            // current scale. At scale 1 these are 30/36 sp for the name and 14/17 sp for the
            // version.
            fun scaled(value: Float) = value * scale
            fun candidate(): Pair<TextStyle, TextStyle> {
                val brand = TextStyle(
                    fontSize = scaled(30f).sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = AcornFonts.sans,
                    lineHeight = scaled(36f).sp,
                )
                val version = brand.copy(
                    fontSize = scaled(14f).sp,
                    fontWeight = FontWeight.Normal,
                    lineHeight = scaled(17f).sp,
                )
                return brand to version
            }
            var styles = candidate()
            // Scale both lines down together until logo, name and version fit in one row.
            while (true) {
                BrandBadges.homeScale(scale)
                styles = candidate()
                val name = measurer.measure(appName, styles.first, maxLines = 1)
                val ver = measurer.measure(BuildConfig.VERSION_NAME, styles.second, maxLines = 1)
                // The logo budget is a fixed 56 dp plus the target logo size, in px. It is added
                // to both text widths and checked against the box with 2 px of slack on each axis.
                val logoPx = with(density) { (56f + targetLogoDp).dp.roundToPx() }
                val fits = logoPx + (name.size.width + ver.size.width) <= constraints.maxWidth - 2 &&
                    maxOf(name.size.height, ver.size.height) <= constraints.maxHeight - 2
                // Scale drops by 0.025 per pass and stops near 0.25, so there are roughly 30
                // passes. If nothing fits, the name ends at about 7.5/9 sp and the version at
                // about 3.5/4.25 sp.
                if (fits || scale <= 0.25f) break
                scale -= 0.025f
            }
            styles
        }

        Row(
            verticalAlignment = Alignment.CenterVertically,
        ) {
            BrandBadges.homeBeta(currentComposer)
            Image(
                painter = painterResource(R.drawable.ic_brand_acorn),
                contentDescription = null,
                modifier = Modifier
                    .size(BrandBadges.homeLogo(targetLogoDp).dp)
                    .testTag("dashboard_logo"),
            )
            Spacer(Modifier.width(8.dp))
            // softWrap false with maxLines 1 keeps the name on a single line; the scaling loop
            // above is what keeps that line inside the box.
            Text(
                text = appName,
                color = Acorn.text,
                softWrap = false,
                maxLines = 1,
                style = styles.first,
            )
            Spacer(Modifier.width(8.dp))
            Text(
                text = BuildConfig.VERSION_NAME,
                modifier = Modifier
                    .testTag("dashboard_version")
                    .semantics {
                        // Gives the version a fixed description, independent of the version
                        // string, that tests and accessibility services can find.
                        contentDescription = "app_version"
                    },
                color = Acorn.textSecondary,
                softWrap = false,
                maxLines = 1,
                style = styles.second,
            )
        }
    }
}

/**
 * Shows a one-line label for the VPN state. For Error, it splits the column by weight into the
 * label (0.38), a copyable diagnostic (0.42) and body text (0.2). The polite live region lets
 * screen readers announce changes without interrupting.
 */
@Composable
fun DashboardStatus(
    snapshot: VpnSessionSnapshot,
    layout: DashboardLayout,
    modifier: Modifier,
) {
    // Keying on the Triple means a new failure reason or HTTP status also crossfades while the
    // state stays Error, not only a change of state.
    Crossfade(
        targetState = Triple(snapshot.state, snapshot.failure, snapshot.httpStatus),
        modifier = modifier.semantics {
            liveRegion = LiveRegionMode.Polite
        },
        animationSpec = Motion.status(),
        label = "vpn_status",
    ) { (state, failure, httpStatus) ->
        val failed = state == VpnUiState.Error
        val textRes = when (state) {
            VpnUiState.On -> R.string.home_status_on
            VpnUiState.Off -> R.string.home_ready_short
            VpnUiState.Connecting -> R.string.home_status_connecting
            VpnUiState.Error -> R.string.home_error_short
        }
        val statusText = stringResource(textRes)
        val textColor = when (state) {
            VpnUiState.On -> Acorn.success
            VpnUiState.Connecting -> Acorn.primary
            VpnUiState.Error -> Acorn.error
            VpnUiState.Off -> Acorn.text
        }
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // When not failed, weight 1 lets the label fill the whole column.
            DashboardFitText(
                text = statusText,
                maxSp = layout.statusFont,
                color = textColor,
                maxLines = 1,
                bold = true,
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(if (failed) 0.38f else 1f),
            )
            if (failed) {
                // None is mapped to Unknown, so the error view always has a title and body to show
                // even when no failure reason was recorded.
                val reason = failure.takeIf { it != ConnectFailReason.None }
                    ?: ConnectFailReason.Unknown
                // The diagnostic is reason.code, followed by the HTTP status only when it is in
                // 400..599. For example, 503 appends " · HTTP 503", while 200 or null appends
                // nothing.
                val diagnostic = "${reason.code}${
                    httpStatus?.takeIf { it in 400..599 }?.let { " · HTTP $it" }.orEmpty()
                }"
                // copyText is what ErrorCopyClick receives; the trailing ⎘ sign is added only to
                // the displayed string.
                val copyText = "${stringResource(reason.titleRes)} · $diagnostic"
                val context = LocalContext.current
                DashboardFitText(
                    text = "$copyText  ⎘",
                    maxSp = 22f,
                    color = Acorn.text,
                    maxLines = 2,
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(0.42f)
                        .clickable(onClick = ErrorCopyClick(context, copyText)),
                )
                DashboardFitText(
                    text = stringResource(reason.bodyRes),
                    maxSp = 12f,
                    color = Acorn.textSecondary,
                    maxLines = 3,
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(0.2f),
                )
            }
        }
    }
}

/**
 * Forwards its arguments unchanged to DashboardMetrics.layout, with isTv defaulting to false.
 */
internal fun dashboardLayout(
    width: Float,
    height: Float,
    fontScale: Float,
    hasStats: Boolean,
    isTv: Boolean = false,
): DashboardLayout = DashboardMetrics.layout(
    width,
    height,
    fontScale,
    hasStats,
    isTv,
)

/**
 * Lays out the whole home screen inside 16 dp horizontal and 8 dp vertical padding. It reports
 * stats as present only when traffic is non-null, which changes the layout it gets back.
 */
@Composable
fun VpnDashboard(
    snapshot: VpnSessionSnapshot,
    traffic: BillingTraffic?,
    onToggle: () -> Unit,
    onOpenTraffic: () -> Unit,
    modifier: Modifier = Modifier,
) {
    BoxWithConstraints(
        modifier = modifier
            .fillMaxSize()
            .padding(horizontal = 16.dp, vertical = 8.dp),
    ) {
        val density = LocalDensity.current
        // maxWidth and maxHeight are read after the padding, so the layout is sized to the usable
        // area in dp, along with the current font scale.
        val layout = dashboardLayout(
            width = maxWidth.value,
            height = maxHeight.value,
            fontScale = density.fontScale,
            hasStats = traffic != null,
            isTv = false,
        )
        Column(
            modifier = Modifier.fillMaxSize(),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The header has a fixed height from the layout, which is the height DashboardBrand's
            // own constraints fit into.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(layout.header.dp),
                contentAlignment = Alignment.Center,
            ) {
                DashboardBrand()
            }
            Spacer(Modifier.height(layout.gap.dp))
            // In the horizontal arrangement, the control and the session info share the remaining
            // height side by side at equal weight with a 24 dp gap. Otherwise the control takes
            // the remaining weight and the info gets a fixed layout.info height below it.
            if (layout.horizontal) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(1f),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(24.dp),
                ) {
                    Box(
                        modifier = Modifier
                            .weight(1f)
                            .fillMaxSize(),
                        contentAlignment = Alignment.Center,
                    ) {
                        AcornConnectionControl(
                            snapshot.state,
                            onToggle,
                            Modifier.size(layout.control.dp),
                        )
                    }
                    HomeSessionInfo(
                        snapshot,
                        traffic,
                        layout,
                        onOpenTraffic,
                        Modifier
                            .weight(1f)
                            .fillMaxSize(),
                    )
                }
            } else {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(1f),
                    contentAlignment = Alignment.Center,
                ) {
                    AcornConnectionControl(
                        snapshot.state,
                        onToggle,
                        Modifier.size(layout.control.dp),
                    )
                }
                Spacer(Modifier.height(layout.gap.dp))
                HomeSessionInfo(
                    snapshot,
                    traffic,
                    layout,
                    onOpenTraffic,
                    Modifier
                        .fillMaxWidth()
                        .height(layout.info.dp),
                )
            }
        }
    }
}
