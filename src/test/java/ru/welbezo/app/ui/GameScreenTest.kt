package ru.welbezo.app.ui

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import ru.welbezo.app.DubnaApp
import ru.welbezo.app.R
import ru.welbezo.stub.ApiStandIn

/**
 * The game screen against the API stand-in in this JVM: taps, a card upgrade, the error line,
 * quest and season claims, the shop and its 1 GB exchange, prestige.
 * instrumentedPackages only gives this class a sandbox of its own, so ApiClient reads
 * welbezo.api.base after standIn() has set it, not in an earlier test class's sandbox.
 */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["ru.welbezo.stub"])
class GameScreenTest {
    @get:Rule val compose = createComposeRule()
    @get:Rule val lostDispatch = ru.welbezo.app.LostDispatchRule()
    private val app = ApplicationProvider.getApplicationContext<DubnaApp>()

    companion object {
        @JvmStatic @BeforeClass
        fun standIn() {
            System.setProperty("welbezo.api.base", "http://127.0.0.1:" + ApiStandIn.start(0))
        }
    }

    /** Signs in with the e-mail code the stand-in logs, then shows the game. */
    private fun open(email: String) = runBlocking {
        val out = System.out
        val log = ByteArrayOutputStream()
        System.setOut(PrintStream(log, true))
        try { app.api.requestCode(email, email) } finally { System.setOut(out) }
        val code = Regex("code for $email: (\\d+)").find(log.toString())!!.groupValues[1]
        val tokens = app.api.verify(email, code, email, true)
        app.session.saveTokens(tokens.getString("access_token"), tokens.optString("refresh_token"))
        compose.setContent { GameScreen {} }
    }

    private fun waitFor(text: String, substring: Boolean = true) = compose.waitUntil(10_000) { compose.onAllNodes(hasText(text, substring)).fetchSemanticsNodes().isNotEmpty() }

    /** Taps the text; where a card's heading says the same (prestige, exchange), the button under it. */
    private fun click(id: Int, vararg args: Any) = compose.onAllNodesWithText(app.getString(id, *args)).onLast().performClick()

    /** [n] calls of 100 taps each: the acorns a test needs. */
    private fun tap(n: Int) = runBlocking { repeat(n) { app.api.tap(100) } }

    private fun balance() = runBlocking { app.api.gameState() }.optInt("acorns_balance")

    @Test
    fun tapsRaiseTheBalance() {
        open("taps@example.com")
        waitFor("🌰 0")
        // lets the screen's first state load land before the tap, so it can't overwrite the tap's balance
        Thread.sleep(500)
        compose.waitForIdle()
        compose.onNodeWithText(app.getString(R.string.game_tap)).performClick()
        waitFor("🌰 1")
    }

    @Test
    fun upgradeSpendsAcorns() {
        open("upgrade@example.com")
        runBlocking { app.api.tap(100) }
        compose.onNodeWithText(app.getString(R.string.game_cards)).performClick()
        waitFor(app.getString(R.string.game_upgrade, 100))
        compose.onNodeWithText(app.getString(R.string.game_upgrade, 100)).performClick()
        // whole text: the pantry's "… 2000" holds "… 200" before the upgrade lands
        waitFor(app.getString(R.string.game_upgrade, 200), substring = false)
        assertEquals(0, runBlocking { app.api.gameState() }.optInt("acorns_balance"))
    }

    @Test
    fun tooFewAcornsShowsTheErrorLine() {
        open("poor@example.com")
        compose.onNodeWithText(app.getString(R.string.game_cards)).performClick()
        waitFor(app.getString(R.string.game_upgrade, 100))
        compose.onNodeWithText(app.getString(R.string.game_upgrade, 100)).performClick()
        waitFor("needs 100 acorns")
    }

    @Test
    fun questRewardUnlocksTheSeasonTier() {
        open("quest@example.com")
        tap(1)
        click(R.string.game_quests)
        waitFor(app.getString(R.string.game_quest_claim))
        click(R.string.game_quest_claim)
        waitFor(app.getString(R.string.game_quest_claimed))
        assertEquals(600, balance())
        // the quest's 10 season points and the taps' 2 unlock tier 1 (500 acorns)
        click(R.string.game_season)
        waitFor(app.getString(R.string.game_season_claim))
        click(R.string.game_season_claim)
        waitFor(app.getString(R.string.game_season_claimed))
        assertEquals(1100, balance())
    }

    @Test
    fun shopBuysAndExchangesAGigabyte() {
        open("shop@example.com")
        tap(50)
        click(R.string.game_shop)
        waitFor(app.getString(R.string.game_shop_buy, 5000))
        click(R.string.game_shop_buy, 5000)
        waitFor(app.getString(R.string.game_shop_owned))
        tap(500) // double taps now: the 100 000 acorns of 1 GB
        click(R.string.game_exchange_action)
        compose.waitUntil(10_000) { balance() == 0 }
        assertEquals(1L shl 30, runBlocking { app.api.billingTraffic() }.getJSONObject("period").optLong("bonus_bytes"))
    }

    @Test
    fun prestigeStartsTheNextRing() {
        open("prestige@example.com")
        tap(50)
        runBlocking { app.api.shopPurchase("double_tap") }
        tap(5000)
        click(R.string.game_prestige_button)
        waitFor(UiStrings.t("Кольцо ") + 1)
        assertEquals(0, balance())
    }
}
