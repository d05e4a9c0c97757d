/*
 * Opens MainActivity the way a deep link or the clipboard would, then follows the sign-in screen
 * to the main tabs. openLink marks onboarding and VPN consent as done and then clears the session,
 * so the link lands on the sign-in screen. servicePassword first signs an account in through
 * StandIn and reads back the service password that was logged. Outgoing request bodies are checked
 * through StandIn.sent.
 */
package ru.welbezo.app

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Sign-in side jobs: login and referral deep links, the clipboard login link, against the API stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["ru.welbezo.stub.jobs"])
class LinkJobsTest {
    @get:Rule val compose = createEmptyComposeRule()
    @get:Rule val lostDispatch = LostDispatchRule()
    private val app = ApplicationProvider.getApplicationContext<DubnaApp>()

    companion object {
        @JvmStatic @BeforeClass fun standIn() { StandIn.base }
    }

    /** Signed out, then MainActivity opened by [link] as its intent filter gives it. */
    private fun openLink(link: String) {
        // The two flags are set first so the launch goes past onboarding and consent; clear() then
        // signs the user out.
        runBlocking { app.session.markOnboardingDone(); app.session.markVpnConsentAccepted(); app.session.clear() }
        ActivityScenario.launch<MainActivity>(Intent(Intent.ACTION_VIEW, Uri.parse(link), app, MainActivity::class.java))
    }

    private fun servicePassword(email: String): String {
        StandIn.signIn(app, email)
        // The pattern's \S+ captures the whole password, dashes included.
        return StandIn.logged("service password for $email: (\\S+)")
    }

    @Test
    fun loginLinkPrefillsTheServicePasswordAndSignsIn() {
        val password = servicePassword("link@example.com")
        // The link carries the password without dashes and in lower case, yet the screen must show
        // it exactly as it was logged.
        openLink("welbezo://login/" + password.replace("-", "").lowercase())
        compose.waitFor(hasText(password))
        compose.onNodeWithTag("auth_service_submit").tap()
        compose.waitFor(hasContentDescription(app.getString(R.string.tab_menu)))
    }

    @Test
    fun referralLinkCodeGoesWithTheVerify() {
        openLink("welbezo://referral/friend42")
        compose.type("auth_email", "invited@example.com")
        compose.onNodeWithTag("auth_submit").tap()
        compose.waitFor(hasTestTag("auth_code"))
        compose.type("auth_code", StandIn.logged("code for invited@example.com: (\\d+)"))
        compose.waitFor(hasContentDescription(app.getString(R.string.tab_menu)))
        // The code in the link is given as friend42 but must reach verify in upper case.
        assertTrue(StandIn.sent["POST /v1/auth/verify"]!!.contains("\"referral_code\":\"FRIEND42\""))
    }

    @Test
    fun copiedCodeIsOfferedOnFocus() {
        val password = servicePassword("clip@example.com")
        // The clipboard holds only the lower-case password, yet the sign-in screen must still
        // offer it in its logged form.
        app.getSystemService(ClipboardManager::class.java).setPrimaryClip(ClipData.newPlainText("", password.lowercase()))
        startApp(app)
        compose.waitFor(hasText(password))
        compose.waitFor(hasTestTag("auth_service_submit"))
    }
}
