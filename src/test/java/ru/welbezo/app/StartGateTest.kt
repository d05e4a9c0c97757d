/*
 * Checks the first-start gate in a sandbox of its own, so the stored onboarding and consent flags
 * begin unset. The first launch must pass three onboarding pages and the VPN consent screen to
 * reach the e-mail field. A second launch in the same sandbox must go straight there. startApp is
 * not used, since it would mark both flags done beforehand.
 */
package ru.welbezo.app

import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Issue 10: the start gate. A sandbox of its own, so the stored first-start flags are fresh. */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["ru.welbezo.stub.gate"])
class StartGateTest {
    @get:Rule val compose = createEmptyComposeRule()
    @get:Rule val lostDispatch = LostDispatchRule()

    companion object {
        @JvmStatic @BeforeClass fun standIn() { StandIn.base }
    }

    @Test
    fun firstStartWalksOnboardingAndConsentToSignInSecondGoesStraightThere() {
        val first = ActivityScenario.launch(MainActivity::class.java)
        // One wait and click per onboarding page; the wait lets the next page compose before its
        // button is tapped.
        repeat(3) {
            compose.waitFor(hasTestTag("onboarding_next"))
            compose.onNodeWithTag("onboarding_next").performClick()
        }
        compose.waitFor(hasTestTag("vpn_consent_check"))
        // The check box is ticked before accept is clicked.
        compose.onNodeWithTag("vpn_consent_check").performClick()
        compose.onNodeWithTag("vpn_consent_accept").performClick()
        compose.waitFor(hasTestTag("auth_email"))
        // With the first activity closed, the second launch can only skip the gate through the
        // flags the first run stored.
        first.close()

        ActivityScenario.launch(MainActivity::class.java)
        compose.waitFor(hasTestTag("auth_email"))
        // No onboarding button may exist in the tree at all, which shows the gate was passed over
        // rather than shown again.
        assertTrue(compose.onAllNodes(hasTestTag("onboarding_next")).fetchSemanticsNodes().isEmpty())
    }
}
