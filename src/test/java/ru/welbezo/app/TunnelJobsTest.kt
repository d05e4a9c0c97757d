package ru.welbezo.app

import android.Manifest
import android.app.NotificationManager
import android.content.Intent
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.assertTextEquals
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import java.util.Collections
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import ru.welbezo.app.ui.TrafficAlerts
import ru.welbezo.app.ui.VpnUiState
import ru.welbezo.app.ui.parseBillingTraffic
import ru.welbezo.app.vpn.BootRestoreReceiver
import ru.welbezo.app.vpn.DynamicIslandAccess
import androidx.core.view.allViews
import ru.welbezo.app.vpn.DubnaTunnelService
import ru.welbezo.app.vpn.IslandOverlayService
import ru.welbezo.app.vpn.VpnConnector
import ru.welbezo.app.vpn.VpnRuntime
import ru.welbezo.app.vpn.VpnNotificationService
import ru.welbezo.app.vpn.VpnSessionMonitor

/** Issue 11: the tunnel jobs through the dashboard, the boot receiver, the notification service and the connector. */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["ru.welbezo.stub.jobs"])
class TunnelJobsTest {
    @get:Rule val compose = createEmptyComposeRule()
    @get:Rule val lostDispatch = LostDispatchRule()
    private val app = ApplicationProvider.getApplicationContext<DubnaApp>()

    companion object {
        @JvmStatic @BeforeClass fun standIn() { StandIn.base }
    }

    /**
     * Polls the monitor's current state, not the UI, for up to 20 s.
     */
    private fun waitState(s: VpnUiState) = compose.waitUntil(20_000) { VpnSessionMonitor.state.value.state == s }

    /** Waits until the tunnel's teardown, whose last step stops the notification service, has run within this test. */
    private fun tornDown() = compose.waitUntil(20_000) {
        // generateSequence drains the recorded stops until it returns null, and any stops at the
        // first notification-service stop; every stop read is consumed and won't be seen by a
        // later call.
        generateSequence { shadowOf(app).nextStoppedService }.any { it.component?.className == VpnNotificationService::class.java.name }
    }

    /** Disconnects through the session monitor and waits for the whole teardown. */
    private fun disconnect() {
        // Off alone is not enough: teardown goes on after the state changes, so tornDown waits for
        // its last step before the next test runs.
        VpnSessionMonitor.disconnect(app)
        waitState(VpnUiState.Off)
        tornDown()
    }

    /** Online with a tun, VPN consent given in the app and by the system, signed in as [email]. */
    private fun tunnelReady(email: String) {
        onlineWithTun(app)
        // A null prepare result makes VpnService.prepare report consent as already held, so
        // connecting starts no consent activity.
        org.robolectric.shadows.ShadowVpnService.setPrepareResult(null)
        // Clearing before signIn leaves only this test's account tokens in the session.
        runBlocking { app.session.markVpnConsentAccepted(); app.session.clear() }
        StandIn.signIn(app, email)
    }

    @Test
    fun dashboardTapConnectsWithTimerAndNotificationAndTapAgainDisconnects() {
        onlineWithTun(app)
        val consent = Intent("android.net.vpn.CONSENT")
        // A non-null prepare result makes VpnService.prepare return this intent, so the app must
        // ask for consent first; the test answers that request itself below.
        org.robolectric.shadows.ShadowVpnService.setPrepareResult(consent)
        val scenario = startApp(app, "tunnel@example.com")
        val seen = Collections.synchronizedList(mutableListOf<VpnUiState>())
        // Unconfined runs the collector on the emitting thread without a hop, so short states such
        // as Connecting are recorded as they are emitted.
        val watch = CoroutineScope(Dispatchers.Unconfined).launch { VpnSessionMonitor.state.collect { seen += it.state } }
        val connect = hasContentDescription(app.getString(R.string.home_connect_action))
        compose.waitFor(connect)
        compose.onNodeWithTag("dashboard_version", useUnmergedTree = true).assertTextEquals(BuildConfig.VERSION_NAME)
        compose.onNode(connect).performClick()
        scenario.onActivity { activity ->
            val asked = shadowOf(activity).nextStartedActivityForResult
            assertEquals(consent.action, asked.intent.action)
            // Cleared before RESULT_OK is delivered, so the connect that follows finds consent
            // held and asks no more.
            org.robolectric.shadows.ShadowVpnService.setPrepareResult(null)
            shadowOf(activity).receiveResult(asked.intent, android.app.Activity.RESULT_OK, null)
        }
        waitState(VpnUiState.On)
        // Connecting must have been seen before the first On. For example, [Off, Connecting, On]
        // gives 1 in 0 until 2 and passes, while [Off, On] gives -1 and fails.
        assertTrue(seen.toString(), seen.indexOf(VpnUiState.Connecting) in 0 until seen.indexOf(VpnUiState.On))
        compose.waitFor(SemanticsMatcher.expectValue(SemanticsProperties.StateDescription, app.getString(R.string.home_status_on)))
        compose.waitFor(hasTestTag("home_session_timer"))
        // The app's startService call is only recorded, so the service is built from that same
        // intent and its startCommand is run here, after which its notification must be posted.
        val started = generateSequence { shadowOf(app).nextStartedService }.first { it.component?.className == VpnNotificationService::class.java.name }
        Robolectric.buildService(VpnNotificationService::class.java, started).create().startCommand(0, 1)
        assertTrue(shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(43) != null)
        compose.onNode(hasContentDescription(app.getString(R.string.home_disconnect_action))).performClick()
        waitState(VpnUiState.Off)
        tornDown()
        // The connect button must come back once teardown is over.
        compose.waitFor(connect)
        watch.cancel()
    }

    @Test
    fun islandToggleConnectsAndDisconnects() {
        tunnelReady("island@example.com")
        org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true)
        // With overlays allowed, the service adds its view; the private view field read below is
        // that overlay's root.
        val island = Robolectric.buildService(IslandOverlayService::class.java).create().startCommand(0, 1).get()
        val root = island.javaClass.getDeclaredField("view").apply { isAccessible = true }.get(island) as android.view.View
        // single fails unless exactly one clickable text view exists: the island's connect and
        // disconnect action.
        val action = root.allViews.filterIsInstance<android.widget.TextView>().single { it.hasOnClickListeners() }
        // Each poll advances the main looper by 200 ms so delayed posts run before the condition
        // is checked.
        fun until(done: () -> Boolean) = compose.waitUntil(20_000) { shadowOf(app.mainLooper).idleFor(java.time.Duration.ofMillis(200)); done() }
        // The accessibility access moves the island into its own window, and out again when it goes; the island
        // follows the tunnel in either.
        val access = Robolectric.buildService(DynamicIslandAccess::class.java).create()
        // onServiceConnected is protected, hence the reflection; create() alone does not call it.
        DynamicIslandAccess::class.java.getDeclaredMethod("onServiceConnected").apply { isAccessible = true }.invoke(access.get())
        shadowOf(app.mainLooper).idle()
        action.performClick()
        until { VpnRuntime.looksConnected(app) && action.text == "Disconnect" }
        // Destroying the access service moves the island back to its first window; the second
        // click checks that the island still follows the tunnel there.
        access.destroy()
        shadowOf(app.mainLooper).idle()
        action.performClick()
        until { !VpnRuntime.looksConnected(app) && action.text == "Connect" }
        tornDown()
    }

    @Test
    fun capacityIsMeasuredOnceTheTunnelIsOn() {
        tunnelReady("capacity@example.com")
        // A latch: once any emitted state reports capacityMeasuring it stays true, so a measuring
        // phase that has already ended by the wait still counts.
        val measuring = java.util.concurrent.atomic.AtomicBoolean()
        val watch = CoroutineScope(Dispatchers.Unconfined).launch { VpnSessionMonitor.state.collect { if (it.capacityMeasuring) measuring.set(true) } }
        VpnSessionMonitor.connect(app)
        waitState(VpnUiState.On)
        compose.waitUntil(10_000) { measuring.get() }
        watch.cancel()
        disconnect()
    }

    @Test
    fun bootRestoresAWantedTunnelAndLeavesAnUnwantedOneDown() {
        tunnelReady("boot@example.com")
        // With both flags off, restoreIfDesired must return false and leave the state Off. Only
        // wantVpn is then turned on, so the restore after the broadcast comes from it alone.
        runBlocking { app.session.setWantVpn(false); app.session.setAutoConnect(false) }
        assertFalse(runBlocking { BootRestoreReceiver.restoreIfDesired(app) })
        assertEquals(VpnUiState.Off, VpnSessionMonitor.state.value.state)
        runBlocking { app.session.setWantVpn(true) }
        // setPackage makes the boot broadcast explicit to this app; idling the main looper
        // delivers it.
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.packageName))
        shadowOf(app.mainLooper).idle()
        waitState(VpnUiState.On)
        disconnect()
    }

    /** The system starts the tunnel service: as the always-on VPN (its interface action) or, after the process died, again with its own intent. */
    private fun systemStartsTheTunnelService(email: String, intent: Intent) {
        tunnelReady(email)
        // wantVpn starts true only for the restart intent, which has no action; strictTunnel
        // starts false. For the always-on start, the assertion thus shows the service itself
        // turned both on. For the restart, wantVpn stays true and strictTunnel must stay false.
        runBlocking { app.session.setWantVpn(intent.action == null); app.session.setAutoConnect(false); app.session.setStrictTunnel(false) }
        Robolectric.buildService(DubnaTunnelService::class.java, intent).create().startCommand(0, 1)
        waitState(VpnUiState.On)
        assertTrue(runBlocking { app.session.wantVpn() && app.session.strictTunnel() == (intent.action != null) })
        disconnect()
    }

    @Test
    fun alwaysOnStartBringsUpAStrictTunnel() = systemStartsTheTunnelService("always@example.com", Intent(android.net.VpnService.SERVICE_INTERFACE))

    @Test
    fun restartAfterProcessDeathRestoresAWantedTunnel() = systemStartsTheTunnelService("restart@example.com", Intent(app, DubnaTunnelService::class.java))

    @Test
    fun trafficAlertsOpenTrafficOrPlans() {
        // The block returns the last notification posted, whose intents are opened below.
        val n = runBlocking {
            app.session.markOnboardingDone(); app.session.markVpnConsentAccepted(); app.session.clear()
            StandIn.signIn(app, "alerts@example.com")
            app.session.setNotificationsEnabled(true)
            shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
            val t = parseBillingTraffic(app.api.billingTraffic())!!
            val manager = shadowOf(app.getSystemService(NotificationManager::class.java))
            for (level in listOf(75, 95, 100)) {
                // base / 1000 × (level × 10 + 5) sets usage half a percent past each level: 75
                // gives 755/1000 of the base, 95 gives 955/1000 and 100 gives 1005/1000.
                TrafficAlerts.show(app, app, t.copy(quota = t.quota.copy(used = t.quota.base / 1000 * (level * 10 + 5))), app.session.sessionGeneration.get())
                // Each show replaces the same notification's text with the newest level's message.
                assertEquals(app.getString(if (level == 75) R.string.traffic_alert_75 else if (level == 95) R.string.traffic_alert_95 else R.string.traffic_alert_100),
                    manager.getNotification(2401).extras.getCharSequence("android.text").toString())
            }
            manager.getNotification(2401)
        }
        // savedIntent pulls the activity intent out of each PendingIntent: the content intent must
        // open traffic, and the last action must open plans with its buy button.
        ActivityScenario.launch<MainActivity>(shadowOf(n.contentIntent).savedIntent).use { compose.waitFor(hasText(app.getString(R.string.traffic_title))) }
        ActivityScenario.launch<MainActivity>(shadowOf(n.actions.last().actionIntent).savedIntent).use { compose.waitFor(hasTestTag("plans_buy")) }
    }

    @Test
    fun failedConnectsEndInTheCodeTheUiShows() {
        runBlocking { app.session.clear() }
        StandIn.signIn(app, "fails@example.com")
        for ((status, code) in listOf(503 to "SRV-001", 422 to "API-001")) {
            StandIn.answer["POST /v1/vpn/connect-config"] = status
            assertFalse(runBlocking { VpnConnector.connect(app, app, {}, {}) })
            assertEquals(code, VpnConnector.lastFail.code)
        }
        StandIn.answer.clear()
        runBlocking { app.api.logoutAll() }
        var expired = false
        assertFalse(runBlocking { VpnConnector.connect(app, app, {}, { expired = true }) })
        assertTrue(expired)
        assertEquals("AUTH-001", VpnConnector.lastFail.code)
    }
}
