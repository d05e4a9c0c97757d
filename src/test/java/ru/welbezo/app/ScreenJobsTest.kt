/*
 * Opens single screens from Home and Settings after startApp and checks what they show or store.
 * Results are read from the screen, from files under filesDir, through app.api or from the request
 * bodies in StandIn.sent. openRow and settingsAs go through the menu tab first, and button walks a
 * View tree to find a button in the dialog that logout-all opens. One test swaps the activity
 * content for HomeTrafficGauge alone and turns on a global flag on AccountSummary, which it resets
 * in finally.
 */
package ru.welbezo.app

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.click
import androidx.compose.ui.semantics.SemanticsActions
import androidx.test.core.app.ApplicationProvider
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import androidx.activity.compose.setContent
import ru.welbezo.app.ui.AccountSummary
import ru.welbezo.app.ui.AccountTraffic
import ru.welbezo.app.ui.HomeTrafficGauge
import ru.welbezo.app.ui.UiStrings

/** Traffic, referral, account, sites, security, auto-connect and terms screens against the API stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["ru.welbezo.stub.jobs"])
class ScreenJobsTest {
    @get:Rule val compose = createEmptyComposeRule()
    @get:Rule val lostDispatch = LostDispatchRule()
    private val app = ApplicationProvider.getApplicationContext<DubnaApp>()

    companion object {
        @JvmStatic @BeforeClass fun standIn() { StandIn.base }
    }

    /**
     * Taps the menu tab, waits for the row tagged [tag] to appear, then taps that row.
     */
    private fun openRow(tag: String) {
        compose.onNode(hasContentDescription(app.getString(R.string.tab_menu))).performClick()
        compose.waitFor(hasTestTag(tag))
        compose.onNodeWithTag(tag).tap()
    }

    /** Signs in as [email] and opens Settings, whose account card shows the mail. */
    private fun settingsAs(email: String) {
        startApp(app, email)
        compose.onNode(hasContentDescription(app.getString(R.string.tab_menu))).performClick()
        compose.waitFor(hasText(email))
    }

    /**
     * Searches depth-first, in child order, for a Button whose text equals [label]. It returns the
     * first match, or null when no view in the tree matches.
     */
    private fun View.button(label: String): Button? = if (this is Button && text == label) this
        else (this as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { g.getChildAt(it).button(label) } }

    @Test
    fun trafficBlockOpensTrafficAndItsUpgradeLinkOpensPlans() {
        startApp(app, "traffic@example.com")
        compose.waitFor(hasTestTag("home_session_remain"))
        // Searching the unmerged tree makes the click land on the tagged node itself, not on a
        // merged parent.
        compose.onNodeWithTag("home_session_remain", useUnmergedTree = true).performClick()
        compose.waitFor(hasText(app.getString(R.string.traffic_base)))
        compose.onNodeWithText(app.getString(R.string.traffic_upgrade)).tap()
        compose.waitFor(hasTestTag("plans_buy"))
    }

    @Test
    fun unlimitedTrafficShowsInfinity() {
        val scenario = startApp(app)
        // The unlimited state is set before the gauge is composed, so its first frame already
        // shows infinity.
        AccountSummary.setUnlimited(true)
        try {
            // 1L shl 30 is 1073741824. With unlimited on, the gauge must show ∞ whatever these
            // numbers are.
            scenario.onActivity { it.setContent { HomeTrafficGauge(AccountTraffic("Pro", 1L shl 30, 0, 0, 0)) } }
            compose.waitFor(hasText("∞"))
        } finally {
            // The flag is reset even when the wait fails, because it outlives this test.
            AccountSummary.setUnlimited(false)
        }
    }

    @Test
    fun referralsShowTheInviteLink() {
        startApp(app, "invite@example.com")
        openRow("settings_referrals")
        // The expected link is built from the code that app.api.referral() returns, so the screen
        // and the server must agree.
        compose.waitFor(hasText("https://invite.example/r/" + runBlocking { app.api.referral() }.getString("referral_code")))
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp-xxhdpi")
    fun accountShowsMailAndPlan() {
        settingsAs("me@example.com")
        // This is a touch at the centre of the mail text, not a semantics click, so the tap goes
        // to whatever lies under that point.
        compose.onNodeWithText("me@example.com", useUnmergedTree = true).performTouchInput { click(center) }
        compose.waitFor(hasText(app.getString(R.string.settings_mail_caption)))
        compose.waitFor(hasText("me@example.com"))
        // The plan text is looked up through UiStrings.t, so the check follows the active
        // language.
        compose.waitFor(hasText(UiStrings.t("Пробный период")))
    }

    /** The plan line under the mail line still takes its own tap. */
    @Test
    @Config(qualifiers = "w411dp-h891dp-xxhdpi")
    fun planLineOpensPlans() {
        settingsAs("plan@example.com")
        // Tapped at its centre, the plan line must open plans and not the account screen above it.
        compose.onNodeWithTag("settings_open_plans").performTouchInput { click(center) }
        compose.waitFor(hasTestTag("plans_buy"))
    }

    @Test
    fun siteIsAddedAndRemoved() {
        val file = File(app.filesDir, "direct-sites.txt")
        startApp(app, "sites@example.com")
        openRow("settings_split_apps")
        compose.waitFor(hasText(UiStrings.t("Сайты")))
        compose.onNodeWithText(UiStrings.t("Сайты")).performClick()
        compose.type(null, "news.example.org")
        compose.onNodeWithTag("exclude_site_add").tap()
        // The file must hold just the site followed by one newline; any other entry fails the
        // check.
        compose.waitUntil(5_000) { file.isFile && file.readText() == "news.example.org\n" }
        // The pane doesn't scroll: in Robolectric's small window the new row lies under the dock.
        compose.onNodeWithText(UiStrings.t("Убрать")).performSemanticsAction(SemanticsActions.OnClick)
        // After removal the file still exists but must be empty.
        compose.waitUntil(5_000) { file.readText().isEmpty() }
    }

    @Test
    fun logoutEverywhereAsksThenSignsOut() {
        startApp(app, "all@example.com")
        openRow("settings_security")
        compose.waitFor(hasTestTag("security_logout_all"))
        compose.onNodeWithTag("security_logout_all").tap()
        // The confirmation is a View-based dialog, so its button is found by walking the dialog's
        // decor view instead of the compose tree.
        ShadowDialog.getLatestDialog().window!!.decorView.button(UiStrings.t("Выйти"))!!.performClick()
        compose.waitFor(hasTestTag("auth_email"))
        // The logout-all request must go out with an empty JSON object as its body.
        assertEquals("{}", StandIn.sent["POST /v1/auth/logout-all"])
    }

    @Test
    fun autoConnectIsStored() {
        startApp(app, "auto@example.com")
        openRow("settings_auto_connect")
        // Opening the row alone must turn auto-connect on. A new SessionStore reads the stored
        // value on each poll.
        compose.waitUntil(5_000) { runBlocking { SessionStore(app).autoConnect() } }
    }

    @Test
    fun termsShowTheirText() {
        startApp(app, "terms@example.com")
        openRow("settings_terms")
        // Only the first 40 characters are matched, as a substring, so line wrapping in the long
        // body does not matter.
        compose.waitFor(hasText(app.getString(R.string.terms_body).take(40), substring = true))
    }
}
