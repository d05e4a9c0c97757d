/*
 * Draws the settings hub and keeps its toggles in step with stored preferences and with system
 * state. On first composition a launched effect reads the auto-connect, strict-tunnel and locale
 * preferences from the session, then fetches the account and the VPN status. Each failed request
 * sets loadFailed, and an expired-session error clears the session and calls onLoggedOut. A
 * lifecycle observer re-reads the battery, notification, lockdown and strict-tunnel state on every
 * resume, because these can change while the app is in the background. Several toggles live in
 * MutableState holders passed to the section composables, so this screen and those sections read
 * and write the same values.
 */
package ru.welbezo.app.ui

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import kotlinx.coroutines.launch
import ru.welbezo.app.AppLocale
import ru.welbezo.app.BatteryExemption
import ru.welbezo.app.DubnaApp
import ru.welbezo.app.NotificationPref
import ru.welbezo.app.R
import ru.welbezo.app.chrome.ConnectionControls
import ru.welbezo.app.chrome.SpeedEntry
import ru.welbezo.app.chrome.VersionPin
import ru.welbezo.app.isSessionExpiredError
import ru.welbezo.app.ui.theme.AcornColors as Acorn
import ru.welbezo.app.vpn.SystemVpnProtection

/**
 * Settings hub: account card, connection / app / document sections, links and logout.
 * While one of the hosted sub-screens is showing, it replaces the hub content.
 */
@Composable
fun SettingsScreen(
    onLoggedOut: () -> Unit,
    onOpenTerms: () -> Unit,
    onOpenSecurity: () -> Unit,
    onOpenSupport: () -> Unit,
    onOpenLanguage: () -> Unit,
    onOpenSplitApps: () -> Unit,
    onOpenPlans: () -> Unit,
) {
    SpeedEntry.screen("Settings")
    VersionPin.hide()
    val ctx = LocalContext.current
    // The session and api used throughout come from the application object, so the cast fails if
    // the application class is anything else.
    val app = ctx.applicationContext as DubnaApp
    val scope = rememberCoroutineScope()
    val lifecycleOwner = LocalLifecycleOwner.current
    // Resolved here because stringResource can only run during composition; the launched effect
    // below uses it when the status has no plan name.
    val noPlan = stringResource(R.string.home_no_plan)
    val privacyUrl = stringResource(R.string.privacy_policy_url)

    var email by remember { mutableStateOf("") }
    var plan by remember { mutableStateOf("—") }
    var loadFailed by remember { mutableStateOf(false) }
    // Each host gets its own remembered holder, bound on every recomposition. The hub below checks
    // these hosts through showing() to decide whether a sub-screen replaces it.
    ThemeHost.bind(remember { mutableStateOf(false) })
    AccountHost.bind(remember { mutableStateOf(false) })
    ReferralHost.bind(remember { mutableStateOf(false) })
    LegalHost.bind(remember { mutableStateOf(false) })
    // The connection and app sections share these holders with this screen.
    val autoConnectState = remember { mutableStateOf(false) }
    var autoConnect by autoConnectState
    // Starts as true, so the switch shows strict tunnel on until the stored value is read in the
    // launched effect.
    val strictTunnelState = remember { mutableStateOf(true) }
    var strictTunnel by strictTunnelState
    val showConfirmDialogState = remember { mutableStateOf(false) }
    var showConfirmDialog by showConfirmDialogState
    // The first value comes from SystemVpnProtection. Later resumes overwrite it from
    // ConnectionControls with the BLOCK key.
    val lockdownState = remember { mutableStateOf(SystemVpnProtection.isLockdown()) }
    var lockdown by lockdownState
    // Seeded from the in-memory locale so the language label has a value before the stored tag is
    // read.
    var localeTag by remember { mutableStateOf(AppLocale.tag.value) }
    val batteryIgnoredState = remember { mutableStateOf(BatteryExemption.isIgnoring(ctx)) }
    var batteryIgnored by batteryIgnoredState
    val notificationsOnState = remember { mutableStateOf(NotificationPref.effective(ctx)) }
    var notificationsOn by notificationsOnState

    // The result is stored whether the permission was granted or denied. notificationsOn is then
    // re-read through NotificationPref rather than set to granted, so it shows the effective
    // value. Both steps run in one coroutine so the re-read comes after the write.
    val notifPermission = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        scope.launch {
            app.session.setNotificationsEnabled(granted)
            notificationsOn = NotificationPref.effective(ctx)
        }
    }

    // Keyed on the lifecycle owner, so a new owner gets a fresh observer. onDispose detaches the
    // observer so it does not outlive this screen.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) {
                // Re-read the states that can change outside this screen.
                batteryIgnored = BatteryExemption.isIgnoring(ctx)
                ConnectionToggle.poke()
                notificationsOn = NotificationPref.effective(ctx)
                // Updated before the coroutine below is launched, so the strict-tunnel calculation
                // uses the fresh lockdown value.
                lockdown = ConnectionControls.on(ctx, ConnectionControls.BLOCK)
                scope.launch {
                    // Lockdown forces strict tunnel on. For example, a stored false with lockdown
                    // true gives true, and the switch below is then disabled.
                    strictTunnel = app.session.strictTunnel() || lockdown
                }
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }

    LaunchedEffect(Unit) {
        // Stored preferences first, then the account and the plan; an expired session logs out.
        autoConnect = app.session.autoConnect()
        // The same rule as on resume: lockdown at this moment overrides a stored false.
        strictTunnel = app.session.strictTunnel() || lockdown
        localeTag = app.session.localeTag()
        // The account and status requests are in separate try blocks, so a failed account load
        // does not stop the status request.
        try {
            val account = app.api.account()
            AccountSummary.record(account)
            // With org.json, optString gives an empty string when the key is missing, so the email
            // line stays blank.
            email = account.optString("email")
        } catch (e: Throwable) {
            loadFailed = true
            if (e.isSessionExpiredError()) {
                app.session.clear()
                onLoggedOut()
            }
        }
        try {
            val status = app.api.vpnStatus()
            AccountSummary.noteStatus(status)
            // Whitespace alone falls back to the no-plan text. For example, "  " trims to empty
            // and shows noPlan, while " Pro " shows "Pro". The result is stored in AccountSummary
            // as well as shown.
            plan = status.optString("plan_name").trim().ifEmpty { noPlan }
            AccountSummary.notePlan(plan)
        } catch (e: Throwable) {
            loadFailed = true
            if (e.isSessionExpiredError()) {
                app.session.clear()
                onLoggedOut()
            }
        }
    }

    // Only "ru" and "en" have their own labels. Any other tag, for example "de", shows the
    // system-language label.
    val languageLabel = stringResource(
        when (localeTag) {
            "ru" -> R.string.settings_language_ru
            "en" -> R.string.settings_language_en
            else -> R.string.settings_language_system
        }
    )

    // Turning strict tunnel off needs this confirmation. OK clears the local flag first and then
    // saves false. Cancel or a dismissal leaves the setting on.
    if (showConfirmDialog) {
        AlertDialog(
            onDismissRequest = { showConfirmDialog = false },
            confirmButton = {
                TextButton(onClick = {
                    showConfirmDialog = false
                    strictTunnel = false
                    scope.launch { app.session.setStrictTunnel(false) }
                }) {
                    Text(stringResource(android.R.string.ok))
                }
            },
            dismissButton = {
                TextButton(onClick = { showConfirmDialog = false }) {
                    Text(stringResource(android.R.string.cancel))
                }
            },
            title = { Text(stringResource(R.string.settings_strict_off_title)) },
            text = { Text(stringResource(R.string.settings_strict_off_text)) },
            containerColor = Acorn.paper,
        )
    }

    // Sub-screens are drawn inside this same scrolling, padded column rather than as separate
    // destinations.
    Column(
        Modifier
            .fillMaxSize()
            .statusBarsPadding()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 20.dp, vertical = 24.dp)
    ) {
        // The hosts are checked in a fixed order: theme, account, referral, legal. The first one
        // showing is drawn, and return@Column skips the whole hub.
        if (ThemeHost.showing()) {
            ThemeScreen.screen(ThemeBack())
            return@Column
        }
        if (AccountHost.showing()) {
            AccountScreen.screen(AccountBack(), currentComposer)
            return@Column
        }
        if (ReferralHost.showing()) {
            ReferralScreen.screen(ReferralBack(), currentComposer)
            return@Column
        }
        if (LegalHost.showing()) {
            LegalPage.screen(LegalBack(), currentComposer)
            return@Column
        }
        Text(stringResource(R.string.menu_settings), color = Acorn.text, fontSize = 22.sp, fontWeight = FontWeight.SemiBold)
        // Tapping anywhere on the account card opens the account sub-screen through AccountOpen.
        EdgeCard.card(
            stringResource(R.string.settings_account),
            0xFFF49048,
            Modifier.fillMaxWidth().padding(top = 0.dp).clickable(onClick = AccountOpen()),
        ) {
            Column {
                // The email starts empty. It is drawn in the error colour if either load failed.
                // The mail line takes its own tap: the plan line's touch target reaches over it.
                Text(email, Modifier.clickable(onClick = AccountOpen()), color = if (loadFailed) Acorn.error else Acorn.text, fontSize = 13.sp)
                // Tapping the plan line calls onOpenPlans. The test tag lets UI tests find it.
                Text(
                    plan,
                    Modifier
                        .semantics { testTag = "settings_open_plans" }
                        .clickable(onClick = onOpenPlans),
                    color = Acorn.textSecondary,
                    fontSize = 11.sp,
                )
            }
        }
        LinkCard.stacked(
            stringResource(R.string.settings_referrals),
            R.drawable.ic_ni_link_outline,
            "settings_referrals",
            ReferralOpen(),
        )
        SupportCard.card(
            Modifier.fillMaxWidth(),
            stringResource(R.string.settings_report_problem),
            onOpenSupport,
        )
        EdgeCard.section(
            stringResource(R.string.settings_section_connection),
            0xFFF49048,
            Modifier.fillMaxWidth(),
        ) {
            Column {
                Row(Modifier.fillMaxWidth()) {
                    Text(stringResource(R.string.settings_strict_tunnel), Modifier.weight(1f), color = Acorn.text, fontSize = 13.sp)
                    // Disabled while lockdown is on, because lockdown forces the value to true.
                    // Switching on saves at once; switching off only opens the confirmation dialog
                    // above.
                    Switch(
                        checked = strictTunnel,
                        enabled = !lockdown,
                        onCheckedChange = { on ->
                            if (on) {
                                strictTunnel = true
                                scope.launch { app.session.setStrictTunnel(true) }
                            } else {
                                showConfirmDialog = true
                            }
                        },
                    )
                }
                // Auto-connect, the always-on and background toggles, and the split-apps row.
                SettingsConnectionSection(
                    ctx, scope, app, onLoggedOut, onOpenSplitApps,
                    strictTunnelState, lockdownState, showConfirmDialogState, autoConnectState,
                )()
            }
        }
        EdgeCard.section(
            stringResource(R.string.settings_section_app),
            0xFFF49048,
            Modifier.fillMaxWidth(),
        ) {
            Column {
                // Language, theme, notifications, the island overlay and the speed test.
                SettingsAppSection(
                    languageLabel, onOpenLanguage, ctx, notifPermission, scope, app, onOpenSupport,
                    batteryIgnoredState, notificationsOnState,
                )()
                Row(Modifier.fillMaxWidth()) {
                    Text(stringResource(R.string.settings_battery), Modifier.weight(1f), color = Acorn.text, fontSize = 13.sp)
                    // The new switch value is ignored. Every tap opens the system
                    // battery-optimisation list. batteryIgnored changes only when the observer
                    // re-reads it on resume.
                    Switch(
                        checked = batteryIgnored,
                        onCheckedChange = {
                            ctx.startActivity(Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS))
                        },
                    )
                }
            }
        }
        EdgeCard.section(
            stringResource(R.string.settings_section_documents),
            0xFFF49048,
            Modifier.fillMaxWidth(),
        ) {
            Column {
                // Privacy, terms and the legal pages.
                SettingsLegalLinks(ctx, privacyUrl, onOpenTerms, onOpenSecurity)
                // Because the subtitle is blank, SettingsLinkRow draws only the title.
                SettingsLinkRow(stringResource(R.string.settings_security), "", "settings_security", onOpenSecurity)
            }
        }
        // The page opens through an ACTION_VIEW intent. startActivity throws
        // ActivityNotFoundException if no app on the device can handle it.
        LinkCard.card(
            stringResource(R.string.settings_link_site),
            R.drawable.ic_ni_external_outline,
            "settings_site",
            { ctx.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://vpn-app.example"))) },
        )
        // Uses the same ACTION_VIEW pattern as the card above.
        LinkCard.card(
            stringResource(R.string.settings_link_telegram),
            R.drawable.ic_ni_send_up_right_outline,
            "settings_telegram",
            { ctx.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://t.me/vpn_app_channel"))) },
        )
        SessionsCard.card(stringResource(R.string.settings_legal_sessions), onOpenSecurity)
        Spacer(Modifier.height(20.dp))
        // Logout follows the same order as the expired-session path: clear the session, then call
        // onLoggedOut.
        AcornPrimaryButton(
            text = stringResource(R.string.menu_logout),
            onClick = {
                scope.launch {
                    app.session.clear()
                    onLoggedOut()
                }
            },
            testTag = "settings_logout",
            color = Acorn.error,
            height = 48.dp,
            fontSize = 15.sp,
        )
    }
}

@Composable
fun SettingsLinkRow(title: String, subtitle: String, tag: String, onClick: () -> Unit) {
    // clickable comes before padding, so the padded area is tappable too. heightIn keeps the row
    // at least 48dp tall even when it has no subtitle.
    Column(
        Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .semantics { testTag = tag }
            .heightIn(min = 48.dp)
            .padding(horizontal = 8.dp, vertical = 12.dp)
    ) {
        Text(title, color = Acorn.text, fontSize = 13.sp, fontWeight = FontWeight.Medium)
        // isBlank also skips subtitles that contain only whitespace, so no empty second line or
        // extra top padding is drawn.
        if (!subtitle.isBlank()) {
            Text(subtitle, Modifier.padding(top = 4.dp), color = Acorn.textSecondary, fontSize = 11.sp)
        }
    }
}
