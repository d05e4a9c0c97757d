/*
 * Hosts the whole Compose UI in one activity and routes between startup gates and in-app screens.
 * The activity reads an optional billing_destination extra from launch and new intents into a
 * Compose state that Root passes to MainTabs, which opens Traffic or Plans and then calls back to
 * clear it. Root picks a gate from stored onboarding, consent and login flags and crossfades
 * between splash, onboarding, consent, login and the tabbed area. MainTabs keeps the visible
 * destination, the highlighted dock tab and a flag for Plans opened from Settings, and uses them
 * to route taps and back presses.
 */
package ru.welbezo.app

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.activity.compose.BackHandler
import androidx.compose.animation.Crossfade
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.displayCutoutPadding
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.unit.dp
import androidx.core.view.WindowCompat
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

import ru.welbezo.app.chrome.AppChrome
import ru.welbezo.app.ui.AppLocaleProvider
import ru.welbezo.app.ui.LoginLink
import ru.welbezo.app.ui.ThemeStore
import ru.welbezo.app.ui.theme.DubnaTheme
import ru.welbezo.app.ui.AccountWarmup
import ru.welbezo.app.ui.AcornBottomNav
import ru.welbezo.app.ui.AcornTab
import ru.welbezo.app.ui.ExcludeAppsScreen
import ru.welbezo.app.ui.GameScreen
import ru.welbezo.app.ui.HomeScreen
import ru.welbezo.app.ui.LanguageScreen
import ru.welbezo.app.ui.LiquidGlassAtmosphere
import ru.welbezo.app.ui.LoginScreen
import ru.welbezo.app.ui.Motion
import ru.welbezo.app.ui.OnboardingScreen
import ru.welbezo.app.ui.PlansScreen
import ru.welbezo.app.ui.ProfileScreen
import ru.welbezo.app.ui.SecurityScreen
import ru.welbezo.app.ui.SettingsScreen
import ru.welbezo.app.ui.SplashScreen
import ru.welbezo.app.ui.SupportScreen
import ru.welbezo.app.ui.TabMotion
import ru.welbezo.app.ui.TermsScreen
import ru.welbezo.app.ui.TrafficScreen
import ru.welbezo.app.ui.VpnConsentScreen
import ru.welbezo.app.ui.DisabledDockTabs
import ru.welbezo.app.ui.dockContentPadDp
import ru.welbezo.app.ui.dockLayout

class MainActivity : AppCompatActivity() {
    // Раздел оплаты из интента ("traffic" или "plans"); null - не открывать.
    val billingDestination: MutableState<String?> =
        mutableStateOf<String?>(null)

    /**
     * Applies the stored language tag through AppCompatDelegate before super.attachBaseContext, so
     * the app-wide locale is already set when the activity's base context is attached.
     */
    override fun attachBaseContext(newBase: Context) {
        AppCompatDelegate.setApplicationLocales(AppLocale.localeListCompat(AppLocale.tag.value))
        super.attachBaseContext(newBase)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        ThemeStore.attach(this)
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        WindowCompat.setDecorFitsSystemWindows(window, true)
        val app: DubnaApp = getApplication() as DubnaApp
        val serialized: String? = intent.getStringExtra("billing_destination")
        // Kotlin's equals on a nullable String gives false for null, so a missing extra, a
        // differently cased value such as "Plans" or any other text leaves the destination null.
        if (serialized.equals("traffic") || serialized.equals("plans")) {
            billingDestination.value = serialized
        } else {
            billingDestination.value = null
        }
        // After removal, a second read of this same Intent object finds no destination.
        intent.removeExtra("billing_destination")
        LoginLink.offer(intent)
        setContent {
            val locale by AppLocale.tag.collectAsState()
            AppLocaleProvider(locale) {
                DubnaTheme {
                    // Remembered per activity so Root gets the same lambda across recompositions;
                    // calling it sets the state to null, which recomposes Root and ends the
                    // pending billing jump.
                    val dismissBilling = remember(this@MainActivity) {
                        { billingDestination.value = null }
                    }
                    Root(app, billingDestination.value, dismissBilling)
                }
            }
        }
        AppChrome.install(this)
        ThemeStore.bars(this)
    }

    /**
     * The incoming intent is parsed directly, not through getIntent; a new intent without a valid
     * extra resets billingDestination to null, replacing a value MainTabs has not yet handled.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        LoginLink.offer(intent)
        val serialized: String? = intent.getStringExtra("billing_destination")
        if (serialized.equals("traffic") || serialized.equals("plans")) {
            billingDestination.value = serialized
        } else {
            billingDestination.value = null
        }
        intent.removeExtra("billing_destination")
    }
}

/**
 * The rememberSaveable values survive configuration changes; dest picks the visible screen, tab
 * only drives the dock highlight, and plansFromSettings records that Plans was opened from
 * Settings or Profile so back returns to Settings instead of Home.
 */
@Composable
fun MainTabs(
    app: DubnaApp,
    onLoggedOut: () -> Unit,
    billingDestination: String?,
    onDestinationHandled: () -> Unit,
) {
    AccountWarmup.start(app)
    val scope = rememberCoroutineScope()
    var dest by rememberSaveable { mutableStateOf(Dest.Home) }
    var tab by rememberSaveable { mutableStateOf(AcornTab.Vpn) }
    var plansFromSettings by rememberSaveable { mutableStateOf(false) }

    // Clears the session in this composition's scope, then calls onLoggedOut, which moves Root to
    // the login gate.
    val expireSession: () -> Unit = { launchSessionExpiry(scope, app, onLoggedOut) }

    val config = LocalConfiguration.current
    // The dock size from screen width, height and font scale sets the bottom padding below,
    // keeping content clear of the dock drawn over it.
    val dock = dockLayout(config.screenWidthDp.toFloat(), config.screenHeightDp.toFloat(), config.fontScale)
    val isHome = dest == Dest.Home

    fun go(target: Dest) {
        dest = target
    }

    // A disabled tab is ignored outright, leaving tab and dest as they were; choosing Plans from
    // the dock clears plansFromSettings so back from Plans leads to Home.
    fun goTab(target: AcornTab) {
        if (DisabledDockTabs.contains(target)) return
        tab = target
        dest = when (target) {
            AcornTab.Vpn -> Dest.Home
            AcornTab.Plans -> {
                plansFromSettings = false
                Dest.Plans
            }
            AcornTab.Settings -> Dest.Settings
        }
    }

    // Reruns whenever the activity hands in a new value. Any non-null value is reported handled
    // even if goTab ignored a disabled Plans tab; the callback sets the state to null, so the
    // effect runs once more with null and does nothing.
    LaunchedEffect(billingDestination) {
        when (billingDestination) {
            "traffic" -> {
                tab = AcornTab.Vpn
                go(Dest.Traffic)
            }
            "plans" -> goTab(AcornTab.Plans)
        }
        if (billingDestination != null) onDestinationHandled()
    }

    val canGoBack = dest != Dest.Home && dest != Dest.Game
    // Back is left to the system on Home and Game. Elsewhere: Terms, Security, Support, Language,
    // ExcludeApps, Profile and Plans opened from Settings go to the Settings tab, while Traffic,
    // Settings and Plans opened from the dock go to the VPN tab and Home.
    BackHandler(enabled = canGoBack) {
        if (dest != Dest.Traffic && dest != Dest.Settings && (dest != Dest.Plans || plansFromSettings)) {
            goTab(AcornTab.Settings)
        } else {
            goTab(AcornTab.Vpn)
        }
    }

    val onDockHome: (AcornTab) -> Unit = { target -> goTab(target) }

    Box(Modifier.fillMaxSize()) {
        // Game uses the full width; Home is capped at 960dp and every other screen at 720dp,
        // centered at the top and inset for status bar, cutout and dock.
        Box(
            TabMotion.enter(
                Modifier
                    .align(Alignment.TopCenter)
                    .then(if (dest == Dest.Game) Modifier else Modifier.widthIn(max = if (isHome) 960.dp else 720.dp))
                    .fillMaxSize()
                    .statusBarsPadding()
                    .displayCutoutPadding()
                    .padding(bottom = dockContentPadDp(dock).dp),
                dest,
                currentComposer,
            ),
        ) {
            when (dest) {
                Dest.Home -> HomeScreen(
                    expireSession,
                    { go(Dest.Traffic) },
                )
                Dest.Traffic -> TrafficScreen(
                    { goTab(AcornTab.Vpn) },
                    { goTab(AcornTab.Plans) },
                    expireSession,
                )
                Dest.Game -> GameScreen(expireSession)
                Dest.Settings -> SettingsScreen(
                    onLoggedOut,
                    { go(Dest.Terms) },
                    { go(Dest.Security) },
                    { go(Dest.Support) },
                    { go(Dest.Language) },
                    { go(Dest.ExcludeApps) },
                    {
                        // Sets tab directly instead of calling goTab, which would reset
                        // plansFromSettings to false and would skip a disabled Plans tab.
                        plansFromSettings = true
                        tab = AcornTab.Plans
                        go(Dest.Plans)
                    },
                )
                Dest.Profile -> ProfileScreen(
                    {
                        plansFromSettings = true
                        tab = AcornTab.Plans
                        go(Dest.Plans)
                    },
                    onLoggedOut,
                )
                Dest.Plans -> PlansScreen(expireSession)
                // Settings subpages return with go, which leaves the Settings tab highlighted.
                Dest.Terms -> TermsScreen({ go(Dest.Settings) })
                Dest.Security -> SecurityScreen({ go(Dest.Settings) }, expireSession)
                Dest.Support -> SupportScreen({ go(Dest.Settings) }, expireSession)
                Dest.Language -> LanguageScreen({ go(Dest.Settings) })
                Dest.ExcludeApps -> ExcludeAppsScreen({ go(Dest.Settings) }, expireSession)
            }
        }
        // Declared after the content box, so the dock is drawn over it at the bottom edge.
        AcornBottomNav(
            tab,
            onDockHome,
            Modifier.align(Alignment.BottomCenter),
        )
    }
}

@Composable
fun Root(
    app: DubnaApp,
    billingDestination: String?,
    onDestinationHandled: () -> Unit,
) {
    // The MutableState object is kept so the launch helpers can write the gate from coroutines;
    // gate delegates to the same state.
    val gateState = remember { mutableStateOf(Gate.Loading) }
    var gate by gateState
    val scope = rememberCoroutineScope()

    LaunchedEffect(Unit) {
        // A first start walks onboarding, then consent; later starts go to Login or Main.
        val onboarded = app.session.onboardingDone.first()
        val consentAccepted = app.session.isVpnConsentAccepted()
        val next = if (!onboarded) Gate.Onboarding else if (!consentAccepted) Gate.Consent else gateAfterConsent(app)
        gate = next
        if (next != Gate.Main) return@LaunchedEffect
        // Main is already shown while this refresh runs; only a SessionExpiredException clears the
        // session and switches to Login, and any other failure keeps the user in Main.
        val error = runCatching { app.api.ensureFreshAccess() }.exceptionOrNull()
        if (error is SessionExpiredException) {
            app.session.clear()
            gate = Gate.Login
        }
    }

    Box(Modifier.fillMaxSize()) {
        LiquidGlassAtmosphere()
        Crossfade(
            targetState = gate,
            modifier = Modifier.fillMaxSize(),
            animationSpec = Motion.root(),
            label = "startup_gate",
        ) { screen ->
            when (screen) {
                Gate.Loading -> SplashScreen()
                Gate.Onboarding -> OnboardingScreen({ launchOnboardingDone(scope, app, gateState) })
                Gate.Consent -> VpnConsentScreen({ launchVpnConsentAccepted(scope, app, gateState) })
                Gate.Login -> LoginScreen({ gate = Gate.Main })
                Gate.Main -> MainTabs(
                    app = app,
                    onLoggedOut = { gate = Gate.Login },
                    billingDestination = billingDestination,
                    onDestinationHandled = onDestinationHandled,
                )
            }
        }
    }
}

private suspend fun gateAfterConsent(app: DubnaApp): Gate =
    if (app.session.isLoggedIn()) Gate.Main else Gate.Login

/**
 * The flag is written before the gate changes, so once stored a restart skips onboarding.
 */
fun launchOnboardingDone(scope: CoroutineScope, app: DubnaApp, gate: MutableState<Gate>) =
    scope.launch {
        app.session.markOnboardingDone()
        gate.value = Gate.Consent
    }

fun launchVpnConsentAccepted(scope: CoroutineScope, app: DubnaApp, gate: MutableState<Gate>) =
    scope.launch {
        app.session.markVpnConsentAccepted()
        gate.value = gateAfterConsent(app)
    }

// Drops the stored session and returns to login.
fun launchSessionExpiry(scope: CoroutineScope, app: DubnaApp, onLoggedOut: () -> Unit) =
    scope.launch {
        // clear completes before onLoggedOut runs, so by the time the login gate appears the
        // stored session is gone.
        app.session.clear()
        onLoggedOut()
    }
