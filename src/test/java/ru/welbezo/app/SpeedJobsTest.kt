package ru.welbezo.app

import android.net.Network
import android.widget.TextView
import java.net.Proxy
import java.net.URL
import java.net.URLConnection
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.core.view.allViews
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowNetwork
import ru.welbezo.app.chrome.SpeedActivity

/** The speed test: Home's floating button opens SpeedActivity, which measures latency, download and upload. */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["ru.welbezo.stub.jobs"], shadows = [SpeedJobsTest.HostNetwork::class])
class SpeedJobsTest {
    /** Network.openConnection resolves through Android's libcore, which the JVM lacks: the host's stack opens it. */
    @Implements(Network::class)
    class HostNetwork : ShadowNetwork() {
        @Implementation fun openConnection(url: URL, proxy: Proxy): URLConnection = url.openConnection(proxy)
    }

    @get:Rule val compose = createEmptyComposeRule()
    @get:Rule val lostDispatch = LostDispatchRule()
    private val app = ApplicationProvider.getApplicationContext<DubnaApp>()

    companion object {
        @JvmStatic @BeforeClass fun standIn() { StandIn.base }
    }

    @Test
    fun floatingButtonMeasuresThroughTheTunnel() {
        onlineWithTun(app)
        startApp(app, "speed@example.com").onActivity { home ->
            compose.waitFor(hasContentDescription(app.getString(R.string.home_connect_action)))
            // single fails when no view, or more than one, carries this description, so the
            // floating button must be the only match.
            home.window.decorView.allViews.single { it.contentDescription == "Test internet speed" }.performClick()
            // Robolectric only records the activity the click asked to start; its intent is taken
            // from the shadow and setup takes the new activity through create, start and resume.
            val speed = Robolectric.buildActivity(SpeedActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
            val texts = { speed.window.decorView.allViews.filterIsInstance<TextView>().map { it.text.toString() }.toList() }
            // Each poll idles the main looper so the activity's posted updates land; stopping on
            // the failure line as well makes a failed measurement fail at the assertion at once
            // rather than after 60 s.
            compose.waitUntil(60_000) { shadowOf(app.mainLooper).idle(); "Measurement complete" in texts() || "Could not finish the test. Check your connection and try again." in texts() }
            assertTrue("Measurement complete" in texts())
        }
    }
}
