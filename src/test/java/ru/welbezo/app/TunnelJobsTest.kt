package ru.welbezo.app

import android.Manifest
import android.app.NotificationManager
import android.content.Intent
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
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
import ru.welbezo.app.vpn.VpnConnector
import ru.welbezo.app.vpn.VpnNotificationService
import ru.welbezo.app.vpn.VpnSessionMonitor

/** Issue 11: the tunnel jobs through the dashboard, the boot receiver, the notification service and the connector. */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["ru.welbezo.stub.jobs"])
class TunnelJobsTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val app = ApplicationProvider.getApplicationContext<DubnaApp>()

    companion object {
        @JvmStatic @BeforeClass fun standIn() { StandIn.base }
    }

    private fun waitState(s: VpnUiState) = compose.waitUntil(20_000) { VpnSessionMonitor.state.value.state == s }



    @Test
    fun trafficAlertsCarryTrafficOrPlans() {
        val plans = runBlocking {
            app.session.markOnboardingDone(); app.session.markVpnConsentAccepted(); app.session.clear()
            StandIn.signIn(app, "alerts@example.com")
            app.session.setNotificationsEnabled(true)
            shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
            val t = parseBillingTraffic(app.api.billingTraffic())!!
            val manager = shadowOf(app.getSystemService(NotificationManager::class.java))
            for (level in listOf(75, 95, 100)) {
                TrafficAlerts.show(app, app, t.copy(quota = t.quota.copy(used = t.quota.base / 1000 * (level * 10 + 5))), app.session.sessionGeneration.get())
                assertEquals(app.getString(if (level == 75) R.string.traffic_alert_75 else if (level == 95) R.string.traffic_alert_95 else R.string.traffic_alert_100),
                    manager.getNotification(2401).extras.getCharSequence("android.text").toString())
        }
        val n = manager.getNotification(2401)
        val traffic = shadowOf(n.contentIntent).savedIntent
        assertEquals("traffic", traffic.getStringExtra("billing_destination"))
        shadowOf(n.actions.last().actionIntent).savedIntent
        }
        assertEquals("plans", plans.getStringExtra("billing_destination"))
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
