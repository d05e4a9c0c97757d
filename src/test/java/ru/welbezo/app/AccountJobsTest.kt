/*
 * Drives the app through plans, the support chat, the chat input bar and the device list, then
 * checks each result on screen and through app.api. Each test signs in with its own address
 * through startApp, which returns the activity scenario that the keyboard test later recreates.
 * Reading StandIn.base in the class setup runs StandIn's initialisation once, before the first
 * test. The payments, support threads and devices that StandIn keeps are read back through app.api
 * to confirm what the screens did.
 */
package ru.welbezo.app

import android.graphics.Insets
import android.view.WindowInsets
import androidx.compose.ui.test.getBoundsInRoot
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Plans, support and security jobs against the API stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["ru.welbezo.stub.jobs"])
class AccountJobsTest {
    @get:Rule val compose = createEmptyComposeRule()
    /**
     * The compose rule launches no activity of its own, so every test opens one through startApp
     * or ActivityScenario.
     */
    @get:Rule val lostDispatch = LostDispatchRule()
    private val app = ApplicationProvider.getApplicationContext<DubnaApp>()

    companion object {
        @JvmStatic @BeforeClass fun standIn() { StandIn.base }
    }

    /**
     * Taps the bottom tab whose content description equals the string resource [label], so the
     * lookup follows the current locale.
     */
    private fun tab(label: Int) = compose.onNode(hasContentDescription(app.getString(label))).performClick()

    @Test
    fun buyingAPlanLeavesThePaymentPending() {
        startApp(app, "buyer@example.com")
        tab(R.string.tab_plans)
        compose.waitFor(hasTestTag("plans_buy"))
        compose.onAllNodesWithTag("plans_buy").onFirst().tap()
        // Polls the payments list for up to ten seconds until it holds exactly one entry; a second
        // payment would keep the condition false until the wait times out.
        compose.waitUntil(10_000) { runBlocking { app.api.payments() }.length() == 1 }
        // The new payment stays at "pending", because nothing in this test completes it.
        assertEquals("pending", runBlocking { app.api.payments() }.getJSONObject(0).getString("status"))
    }

    @Test
    fun supportMessageIsSentAndShown() {
        startApp(app, "help@example.com")
        tab(R.string.tab_menu)
        compose.waitFor(hasText(app.getString(R.string.settings_report_problem)))
        compose.onAllNodesWithText(app.getString(R.string.settings_report_problem)).onFirst().tap()
        compose.type(null, "VPN drops at night")
        // Takes the send control to be the last clickable node that has a text-entry sibling. The
        // search uses the unmerged tree so the button is not hidden inside a merged parent.
        compose.onAllNodes(hasClickAction() and hasAnySibling(hasSetTextAction()), useUnmergedTree = true).onLast().performClick()
        compose.waitFor(hasText("VPN drops at night"))
        // Reads the first message of the first support thread back through the API, so the text
        // must have reached the server and not only the screen.
        assertEquals("VPN drops at night", runBlocking { app.api.supportMessages(app.api.supportThreads().getJSONObject(0).getString("id")) }.getJSONObject(0).getString("body"))
    }

    /** The chat's input bar rises above the keyboard, in a window made anew (as after a rotation) too. */
    @Test
    fun chatInputRisesAboveTheKeyboardAfterRecreation() {
        val scenario = startApp(app, "keys@example.com")
        tab(R.string.tab_menu)
        compose.waitFor(hasText(app.getString(R.string.settings_report_problem)))
        compose.onAllNodesWithText(app.getString(R.string.settings_report_problem)).onFirst().tap()
        compose.waitFor(hasSetTextAction())
        // Recreating the activity before measuring makes the test cover the insets handling of the
        // new window, not only the first one.
        scenario.recreate()
        compose.waitFor(hasSetTextAction())
        // Reads the text field's bottom edge in root coordinates again on every call, because the
        // edge moves as the insets change.
        val bottom = { compose.onNode(hasSetTextAction()).getBoundsInRoot().bottom }
        val rest = bottom()
        fun keyboard(px: Int) = scenario.onActivity {
            // Sends an IME inset of [px] pixels at the bottom straight to the decor view, as a
            // shown keyboard would.
            it.window.decorView.dispatchApplyWindowInsets(WindowInsets.Builder().setInsets(WindowInsets.Type.ime(), Insets.of(0, 0, 0, px)).build())
        }
        keyboard(200)
        // With a 200 px keyboard, the field's bottom must end up above its resting value, which
        // means a smaller y. It need not rise by exactly 200.
        compose.waitUntil(5_000) { bottom() < rest }
        keyboard(0)
        // Removing the keyboard must bring the field back to exactly its resting position, not
        // merely lower.
        compose.waitUntil(5_000) { bottom() == rest }
    }

    @Test
    fun securityListsDevicesAndUnlinksOne() {
        // Signs in a second device, "fp-other", before the app starts, so the account has two
        // linked devices when the security screen loads.
        runBlocking {
            app.api.requestCode("two@example.com", "fp-other")
            app.api.verify("two@example.com", StandIn.logged("code for two@example.com: (\\d+)"), "fp-other", true)
        }
        startApp(app, "two@example.com")
        tab(R.string.tab_menu)
        compose.waitFor(hasTestTag("settings_sessions"))
        compose.onNodeWithTag("settings_sessions").tap()
        // Two unlink buttons means one per device. Waiting for both keeps the test from clicking
        // while the list is still loading.
        compose.waitUntil(10_000) { compose.onAllNodesWithText(app.getString(R.string.security_unlink)).fetchSemanticsNodes().size == 2 }
        compose.onAllNodesWithText(app.getString(R.string.security_unlink)).onFirst().performClick()
        // Unlinking the first entry must leave exactly one device on the server.
        compose.waitUntil(10_000) { runBlocking { app.api.devices() }.length() == 1 }
    }
}
