/*
 * Draws the home screen that turns the VPN on and off and shows its status, and provides pure
 * helpers that turn window width and height into scales, font sizes and gaps. HomeScreen collects
 * the session snapshot from VpnSessionMonitor and tries once to restore a wanted VPN. It sends
 * taps to homeToggle, which either asks the system for VPN consent through the activity launcher
 * or connects or disconnects directly. The launcher callback then connects or reports the denial.
 * The sizing helpers clamp most derived values into fixed ranges, so very small or very large
 * windows still get usable sizes.
 */
package ru.welbezo.app.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.VpnService
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ru.welbezo.app.DubnaApp
import ru.welbezo.app.R
import ru.welbezo.app.chrome.SpeedEntry
import ru.welbezo.app.ui.theme.AcornColors as Acorn
import ru.welbezo.app.ui.theme.AcornFontSet as AcornFonts
import ru.welbezo.app.vpn.ConnectFailReason
import ru.welbezo.app.vpn.ConnectionTrace
import ru.welbezo.app.vpn.IslandOverlay
import ru.welbezo.app.vpn.SystemVpnProtection
import ru.welbezo.app.vpn.VpnConnector
import ru.welbezo.app.vpn.VpnRuntime
import ru.welbezo.app.vpn.VpnSessionMonitor
import ru.welbezo.app.vpn.looksLikeCellularUplink
import ru.welbezo.app.vpn.shouldRestoreVpn
import ru.welbezo.app.vpn.shouldUseCloudflareEntry

/**
 * Reference size for homeAcornScale: the scale is 1 when the smaller side of the window is exactly
 * 560 dp.
 */
const val HOME_CONNECT_AURA_DP = 560f

/**
 * Reference height for the landscape connectScale in homeLayoutMetrics.
 */
const val HOME_CONNECT_SLOT_DP = 384f

/**
 * True while a bring-up or migration is running or the UI already shows Connecting; with both
 * flags false, taps in the Off, On and Error states go through.
 */
fun ignoreVpnTapWhileBusy(
    state: VpnUiState,
    bringingUp: Boolean,
    migrating: Boolean,
): Boolean = bringingUp || migrating || state == VpnUiState.Connecting

/**
 * Needs width to exceed height by more than 8%, so near-square windows count as portrait: 400x380
 * gives 400 > 410.4, which is false.
 */
fun homeIsLandscape(width: Float, height: Float): Boolean {
    return width > height * 1.08f
}

@Composable
public fun HomeAcornCluster(
    state: VpnUiState,
    onToggle: () -> Unit,
    alignment: Alignment,
    modifier: Modifier = Modifier,
) {
    BoxWithConstraints(modifier = modifier, contentAlignment = alignment) {
        // The cluster is a square on the smaller constraint, floored at 1 dp so zero constraints
        // still give a size; 300x500 gives a 300 dp square and a button of about 132.9 dp.
        val clusterDp = minOf(maxWidth.value, maxHeight.value).coerceAtLeast(1f)
        // Button keeps the 248/560 ratio to the aura.
        val buttonDp = clusterDp * 0.44285715f
        Box(modifier = Modifier.size(clusterDp.dp), contentAlignment = Alignment.Center) {
            AcornConnectAura(state, Modifier.size(clusterDp.dp))
            // Placed after the aura, so the Box draws the button on top of it.
            AcornConnectButton(state, onToggle, Modifier, buttonDp.dp)
        }
    }
}

@Composable
public fun HomeFitStatusText(
    text: String,
    color: Color,
    maxFontSp: Float,
    modifier: Modifier = Modifier,
) {
    val measurer = rememberTextMeasurer()
    BoxWithConstraints(modifier = modifier, contentAlignment = Alignment.Center) {
        // Both this and the measured width are in pixels, so only their ratio matters when
        // fitting.
        val widthPx = constraints.maxWidth.toFloat()
        val measured = measurer.measure(
            text,
            TextStyle(fontSize = maxFontSp.sp, fontWeight = FontWeight.Normal, fontFamily = AcornFonts.sans),
            softWrap = false,
            maxLines = 1,
        )
        // The measured text width goes in the widthPx slot and the box width goes in heightPx, so
        // the font shrinks by box/text; for 30 sp, text 600 px wide and a 450 px box, the result
        // is 22.5 sp. Below the 14 sp floor the text is clipped.
        val fitted = fitOneLineFontSp(maxFontSp, 14f, measured.size.width.toFloat(), widthPx)
        Text(
            text,
            modifier = Modifier.fillMaxWidth(),
            color = color,
            fontSize = fitted.sp,
            fontFamily = AcornFonts.sans,
            fontWeight = FontWeight.Normal,
            textAlign = TextAlign.Center,
            lineHeight = (fitted * 1.15f).sp,
            maxLines = 1,
            softWrap = false,
            overflow = TextOverflow.Clip,
        )
    }
}

@Composable
fun HomeScreen(
    onSessionExpired: () -> Unit = {},
    onSettings: () -> Unit = {},
) {
    SectionMotion.seen("HomeScreen")
    SpeedEntry.screen("HomeScreen")
    val context = LocalContext.current
    val app = context.applicationContext as DubnaApp
    // A recomposition follows each emission of the monitor state, and state and the toggle lambda
    // are rebuilt from it.
    val session by VpnSessionMonitor.state.collectAsState()
    val state = session.state
    val migrating = session.migrating
    val rxBytesPerSecond = session.traffic.rxBytesPerSecond
    val traffic by rememberBillingTraffic(onSessionExpired = onSessionExpired)
    // Registered during composition and passed down to homeToggle; RESULT_OK connects, and any
    // other result, cancel included, reports permissionDenied.
    val launcher = rememberLauncherForActivityResult(
        ActivityResultContracts.StartActivityForResult(),
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            VpnSessionMonitor.connect(app, onSessionExpired = onSessionExpired)
        } else {
            VpnSessionMonitor.permissionDenied()
        }
    }

    // Keyed on Unit, so it runs each time the screen enters composition; it returns early during a
    // bring-up or when the VPN already looks connected, so no second connect starts.
    LaunchedEffect(Unit) {
        IslandOverlay.start(context)
        if (VpnRuntime.bringingUp || VpnRuntime.looksConnected(context)) return@LaunchedEffect
        val wantVpn = app.session.wantVpn()
        val loggedIn = app.session.isLoggedIn()
        val accepted = app.session.isVpnConsentAccepted()
        // VpnService.prepare returns null once the user has granted VPN consent; this effect never
        // shows the consent dialog.
        val permOk = VpnService.prepare(context) == null
        val autoConnect = app.session.autoConnect()
        if (shouldRestoreVpn(wantVpn, loggedIn, accepted, permOk, autoConnect)) {
            VpnSessionMonitor.connect(app, onSessionExpired = onSessionExpired)
        }
    }

    // T7 — «рука тапнула → UI подключён», без ping/speed.
    LaunchedEffect(state) {
        // The effect restarts on each state change, and withFrameNanos waits for the next frame,
        // so the mark records when the connected UI is drawn.
        if (state == VpnUiState.On) {
            withFrameNanos { ConnectionTrace.mark("T7_ui_connected") }
        }
    }

    // Captures the state from this composition; homeToggle checks the runtime flags again at tap
    // time.
    val onToggle: () -> Unit = {
        homeToggle(
            state = state,
            context = context,
            app = app,
            launcher = launcher,
            onSessionExpired = onSessionExpired,
        )
    }

    VpnDashboard(
        snapshot = session,
        traffic = traffic,
        onToggle = onToggle,
        onOpenTraffic = onSettings,
        modifier = Modifier.fillMaxSize().windowInsetsPadding(WindowInsets.statusBars),
    )
}

private fun homeToggle(
    state: VpnUiState,
    context: Context,
    app: DubnaApp,
    launcher: ActivityResultLauncher<Intent>,
    onSessionExpired: () -> Unit,
) {
    // Reads VpnRuntime directly instead of the snapshot, so a bring-up that has started but not
    // yet been published still blocks the tap.
    if (ignoreVpnTapWhileBusy(
            state = state,
            bringingUp = VpnRuntime.bringingUp,
            migrating = VpnRuntime.migrating,
        )
    ) {
        return
    }
    when (state) {
        VpnUiState.On -> {
            // With a system always-on VPN, the tap opens the system settings and does not
            // disconnect.
            if (SystemVpnProtection.isAlwaysOn()) {
                SystemVpnProtection.openSettings(context)
            } else {
                VpnSessionMonitor.disconnect(app)
            }
        }
        else -> {
            // Starts the trace before any consent dialog, so time spent in the dialog counts
            // toward the connect trace.
            ConnectionTrace.begin()
            val prepare = VpnService.prepare(context)
            // A non-null intent means consent is still needed; the connect then happens in the
            // launcher callback.
            if (prepare != null) {
                launcher.launch(prepare)
            } else {
                VpnSessionMonitor.connect(app, onSessionExpired = onSessionExpired)
            }
        }
    }
}

@Composable
private fun HomeStatusBlock(
    state: VpnUiState,
    migrating: Boolean,
    connected: Boolean,
    metrics: HomeLayoutMetrics,
    modifier: Modifier = Modifier,
) {
    val context = LocalContext.current
    // A fixed-height slot, so switching between error and status text does not shift the layout
    // below it.
    Box(
        modifier = modifier.height(metrics.statusSlotDp.dp).fillMaxWidth(),
        contentAlignment = Alignment.Center,
    ) {
        if (state == VpnUiState.Error) {
            // The error title and body both come from the last failure reason, each held to one
            // line with an ellipsis.
            val lastFail = VpnConnector.lastFail
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(
                    stringResource(lastFail.titleRes),
                    color = Acorn.error,
                    fontSize = metrics.errorTitleSp.sp,
                    fontWeight = FontWeight.Normal,
                    fontFamily = AcornFonts.sans,
                    textAlign = TextAlign.Center,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
                Text(
                    stringResource(lastFail.bodyRes),
                    modifier = Modifier.padding(top = 4.dp),
                    color = Acorn.textSecondary,
                    fontSize = metrics.errorBodySp.sp,
                    fontFamily = AcornFonts.sans,
                    textAlign = TextAlign.Center,
                    lineHeight = metrics.errorLineHeightSp.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
            }
        } else {
            // Priority order: Connecting on a Cloudflare entry or cellular uplink, plain
            // Connecting, migrating, connected, then off.
            val text = if (state == VpnUiState.Connecting &&
                (shouldUseCloudflareEntry(context) || looksLikeCellularUplink(context))
            ) {
                stringResource(R.string.home_status_connecting_lte)
            } else if (state == VpnUiState.Connecting) {
                stringResource(R.string.home_status_connecting)
            } else if (migrating) {
                stringResource(R.string.home_status_migrating)
            } else if (connected) {
                stringResource(R.string.home_status_ok)
            } else {
                stringResource(R.string.home_status_off)
            }
            HomeFitStatusText(
                text,
                if (connected && !migrating) {
                    Acorn.success
                } else if (state != VpnUiState.Connecting && !migrating) {
                    Acorn.text
                } else {
                    Acorn.primary
                },
                metrics.statusFontSp,
                Modifier.fillMaxWidth(),
            )
        }
    }
}

fun homeAcornScale(minWidth: Float, minHeight: Float): Float {
    // Example: 280x700 gives 280/560 = 0.5; the clamp keeps results between 0.28 and 1.42.
    val size = minOf(minWidth, minHeight).coerceAtLeast(1f)
    return (size / HOME_CONNECT_AURA_DP).coerceIn(0.28f, 1.42f)
}

/**
 * Each size takes the smaller of a width-based ratio and a height-based ratio, so the tighter side
 * wins; portrait 360x720 gives connectScale 1.0, status font about 25.7 sp, connect label about
 * 41.8 sp and line height about 29.6 sp.
 */
fun homeLayoutMetrics(minWidth: Float, minHeight: Float): HomeLayoutMetrics {
    val width = minWidth.coerceAtLeast(1f)
    val height = minHeight.coerceAtLeast(1f)
    val landscape = homeIsLandscape(width, height)
    val connectScale = if (landscape) {
        // Landscape 800x400 gives min(400/384, 800*0.48/360), which is about min(1.042, 1.067), so
        // 1.042.
        minOf(height / HOME_CONNECT_SLOT_DP, width * 0.48f / 360f)
            .coerceIn(0.28f, 1.15f)
    } else {
        minOf(height / 620f, width / 360f).coerceIn(0.42f, 1.42f)
    }
    val density = if (landscape) {
        minOf(height / 360f, width / 720f).coerceIn(0.62f, 1.15f)
    } else {
        minOf(width / 360f, height / 720f).coerceIn(0.72f, 1.35f)
    }
    val statusFontSp = if (landscape) {
        minOf(width * 0.055f, height * 0.07f).coerceIn(18f, 24f)
    } else {
        minOf(width / 14f, height * 0.042f).coerceIn(22f, 30f)
    }
    val connectLabelFontSp = if (landscape) {
        minOf(width * 0.08f, height * 0.12f).coerceIn(24f, 34f)
    } else {
        minOf(width / 8.6f, height * 0.058f).coerceIn(28f, 44f)
    }
    val statusLineHeightSp = (statusFontSp * 1.15f).coerceIn(22f, 34f)
    val gapDp = if (landscape) 12f else 16f
    // The arguments are passed by position, so their order must match the constructor; gapDp fills
    // two slots.
    return HomeLayoutMetrics(
        landscape,
        connectScale,
        ((if (landscape) 26f else 32f) * density).coerceIn(22f, 40f),
        ((if (landscape) 15f else 18f) * density).coerceIn(13f, 24f),
        ((if (landscape) 9f else 10f) * density).coerceIn(8f, 13f),
        statusFontSp,
        statusLineHeightSp,
        (statusLineHeightSp * 1.35f).coerceIn(32f, 48f),
        gapDp,
        (connectLabelFontSp * 1.28f).coerceIn(40f, 58f),
        connectLabelFontSp,
        (statusFontSp * 0.62f).coerceIn(16f, 28f),
        (density * 11f).coerceIn(10f, 15f),
        (density * 14f).coerceIn(12f, 20f),
        gapDp,
    )
}

fun fitOneLineFontSp(startSp: Float, minSp: Float, widthPx: Float, heightPx: Float): Float {
    // Returns the start size when the available extent is zero or negative or the text already
    // fits; otherwise it scales by the ratio, kept between minSp and startSp.
    if (heightPx <= 0f || widthPx <= heightPx) return startSp
    return (startSp * heightPx / widthPx).coerceIn(minSp, startSp)
}

internal fun homeConnectScale(maxWidthDp: Float, maxHeightDp: Float): Float =
    homeLayoutMetrics(maxWidthDp, maxHeightDp).connectScale

const val HOME_CONNECT_BUTTON_DP = 248f

internal fun homeConnectionSizing(
    screenWidthDp: Float,
    maxWidthDp: Float,
    maxHeightDp: Float,
): Pair<Float, Float> {
    // Only the control size of the dashboard layout is used; it is paired with the width floored
    // at 1 dp.
    val layout = dashboardLayout(
        maxWidthDp, maxHeightDp, 1f,
        hasStats = false,
    )
    return layout.control to maxWidthDp.coerceAtLeast(1f)
}

/**
 * Example: a 30 sp font gives 35.4 + 12 + 36 = 83.4 dp.
 */
fun homeSpeedClusterDp(fontSp: Float): Float = fontSp * 1.18f + 12f + 36f

fun homeSpeedLiftDp(liftDp: Float): Float = liftDp

fun nextVpnUiState(
    tunnelUp: Boolean,
    pending: Boolean,
    bringingUp: Boolean,
    connectStarted: Boolean,
    lastFail: ConnectFailReason,
    previous: VpnUiState,
): VpnUiState = when {
    // Branches are tried in order: a live tunnel wins, and pending work shows Connecting only
    // after a connect has started.
    tunnelUp -> VpnUiState.On
    (pending || bringingUp) && connectStarted -> VpnUiState.Connecting
    // With no connect started, Error stays Error and every other state falls to Off.
    !connectStarted -> if (previous == VpnUiState.Error) VpnUiState.Error else VpnUiState.Off
    // A started connect with nothing pending shows Connecting while the reason keeps retrying or
    // is None; Offline always goes to Error.
    lastFail != ConnectFailReason.Offline &&
        (VpnConnector.keepsTrying(lastFail) || lastFail == ConnectFailReason.None) -> VpnUiState.Connecting
    // Offline or a fail that stops retrying → show cause (not Connecting)
    else -> VpnUiState.Error
}

/** Основной порт и 443 без повторов, только допустимые номера портов. */
fun tunnelPortCandidates(primary: Int, preferLte: Boolean): List<Int> {
    // The primary port stays first: 8443 gives [8443, 443], 443 gives [443], and 0 gives [443].
    return listOf(primary, 443).distinct().filter { it in 1..65535 }
}
