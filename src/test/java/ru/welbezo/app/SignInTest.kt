/*
 * Signs in through the login screen by email code, by service password and past the device limit,
 * and checks that an expired access token is refreshed. askCode types the address, submits it and
 * waits for the verify step; mainTabs waits for the menu tab as the sign that sign-in succeeded.
 * Codes and passwords are read through StandIn.logged, and request bodies are checked in
 * StandIn.sent.
 */
package ru.welbezo.app

import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import java.util.Base64
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Sign-in jobs (issue 10 and the sign-in card of issue 13) through the login screen against the API stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["ru.welbezo.stub.jobs"])
class SignInTest {
    @get:Rule val compose = createEmptyComposeRule()
    @get:Rule val lostDispatch = LostDispatchRule()
    private val app = ApplicationProvider.getApplicationContext<DubnaApp>()

    companion object {
        @JvmStatic @BeforeClass fun standIn() { StandIn.base }
    }

    private fun mainTabs() = compose.waitFor(hasContentDescription(app.getString(R.string.tab_menu)))

    private fun askCode(email: String) {
        compose.type("auth_email", email)
        compose.onNodeWithTag("auth_submit").tap()
        compose.waitFor(hasText(app.getString(R.string.auth_verify)))
    }

    @Test
    fun emailCodeReachesMainTabsWithTheRememberChoice() {
        startApp(app)
        askCode("mail@example.com")
        // Tapping the remember control switches it off, which verify must then report as
        // remember_device false.
        compose.onNodeWithTag("auth_remember").performClick()
        compose.type("auth_code", StandIn.logged("code for mail@example.com: (\\d+)"))
        mainTabs()
        assertTrue(StandIn.sent["POST /v1/auth/verify"]!!.contains("\"remember_device\":false"))
    }

    @Test
    fun servicePasswordSignsIn() {
        // Signing in through StandIn first makes a service password exist and appear in the log.
        StandIn.signIn(app, "service@example.com")
        startApp(app)
        compose.waitFor(hasText(app.getString(R.string.auth_mode_password)))
        compose.onNodeWithText(app.getString(R.string.auth_mode_password)).performClick()
        compose.waitFor(androidx.compose.ui.test.hasTestTag("auth_service_submit"))
        compose.type(null, StandIn.logged("service password for service@example.com: (\\S+)"))
        compose.onNodeWithTag("auth_service_submit").tap()
        mainTabs()
    }

    @Test
    fun wrongCodeShowsTheServerText() {
        startApp(app)
        askCode("wrong@example.com")
        // This code was never sent, so the text the server returns must be shown as it is.
        compose.type("auth_code", "000000")
        compose.waitFor(hasText("code is wrong or expired"))
    }


    @Test
    fun deviceLimitPicksADeviceToSignOut() {
        runBlocking {
            // Three devices are signed in with remember set to true before the app starts, so the
            // app's own verify meets the device limit.
            for (fp in listOf("fp-1", "fp-2", "fp-3")) {
                app.api.requestCode("full@example.com", fp)
                app.api.verify("full@example.com", StandIn.logged("code for full@example.com: (\\d+)"), fp, true)
            }
        }
        startApp(app)
        askCode("full@example.com")
        compose.type("auth_code", StandIn.logged("code for full@example.com: (\\d+)"))
        compose.waitFor(hasText(app.getString(R.string.auth_device_limit_title)))
        // Picks the first listed device whose text contains Build.MODEL; signing that device out
        // must let the sign-in finish.
        compose.onAllNodesWithText(android.os.Build.MODEL, substring = true)[0].performClick()
        mainTabs()
    }

    @Test
    fun expiredAccessTokenIsRefreshedBeforeTheCall() = runBlocking {
        StandIn.signIn(app, "expired@example.com")
        // An exp of 1 is one second after the epoch, so the token is long past expiry.
        val expired = "e30." + Base64.getUrlEncoder().withoutPadding().encodeToString("""{"exp":1}""".toByteArray()) + ".x"
        // Keeps the stored refresh token, so only the access token is stale.
        app.session.saveTokens(expired, app.session.refreshTokenValue()!!)
        // The call must refresh the access token before it goes out.
        app.api.account()
        assertNotEquals(expired, app.session.accessTokenValue())
        // The current time is given in epoch seconds, because exp is in seconds.
        assertFalse(AccessJwt.expired(app.session.accessTokenValue(), System.currentTimeMillis() / 1000))
    }
}
