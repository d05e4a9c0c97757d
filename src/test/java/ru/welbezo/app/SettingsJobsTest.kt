/*
 * Walks Settings rows after startApp and checks that each choice is stored and survives a restart
 * or a recreation. The rows covered are language, theme, overlay island, split tunnelling, the
 * legal pages and the strict-mode switch. openRow taps the menu tab, then the row with the given
 * tag. Stored values are read back through app.session, SharedPreferences or the classes that own
 * them. The privacy row is checked through the next activity that Robolectric records as started.
 */
package ru.welbezo.app

import android.content.Context
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.click
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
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
import ru.welbezo.app.ui.ThemeStore
import ru.welbezo.app.ui.UiStrings

/** Settings rows open their screens and keep what they set (issues 10 and 13). */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["ru.welbezo.stub.jobs"])
class SettingsJobsTest {
    @get:Rule val compose = createEmptyComposeRule()
    @get:Rule val lostDispatch = LostDispatchRule()
    private val app = ApplicationProvider.getApplicationContext<DubnaApp>()

    companion object {
        @JvmStatic @BeforeClass fun standIn() { StandIn.base }
    }

    private fun openRow(tag: String) {
        compose.onNode(hasContentDescription(app.getString(R.string.tab_menu))).performClick()
        compose.waitFor(hasTestTag(tag))
        compose.onNodeWithTag(tag).tap()
    }

    @Test
    fun languageChoiceSurvivesARestart() {
        val first = startApp(app, "lang@example.com")
        openRow("settings_language")
        compose.waitFor(hasTestTag("settings_language_en"))
        compose.onNodeWithTag("settings_language_en").performClick()
        // The choice must reach storage, not just the screen, before the app is torn down.
        compose.waitUntil(5_000) { runBlocking { app.session.localeTag() } == "en" }
        first.close()
        // Resetting the applied locale to system means the next check passes only if startup reads
        // the stored choice back.
        AppLocale.apply("system", app)
        // Runs the app's startup again, as a new process would, but without creating a new
        // Application.
        app.onCreate()
        assertEquals("en", AppLocale.tag.value)
        androidx.test.core.app.ActivityScenario.launch(MainActivity::class.java)
        // The tab is looked up through a context wrapped in the restored locale, so the expected
        // label is the English one.
        compose.waitFor(hasContentDescription(AppLocale.wrap(app).getString(R.string.tab_menu)))
    }

    @Test
    fun themeChangeSurvivesRecreation() {
        val scenario = startApp(app, "theme@example.com")
        openRow("settings_theme")
        compose.waitFor(hasText(UiStrings.t("Тёмная")))
        compose.onNodeWithText(UiStrings.t("Тёмная")).performClick()
        scenario.recreate()
        // Using -1 as the default makes a missing key fail instead of passing by chance.
        assertEquals(ThemeStore.DARK, app.getSharedPreferences("dubna_appearance", Context.MODE_PRIVATE).getInt("mode", -1))
        // Both the stored preference and ThemeStore's in-memory value must hold DARK after the
        // activity is rebuilt.
        assertEquals(ThemeStore.DARK, ThemeStore.get())
    }

    @Test
    fun islandToggleStoresItsState() {
        // Grants overlay drawing in Robolectric before the island row is used.
        org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true)
        startApp(app, "island@example.com")
        openRow("settings_island")
        // The default is true, so the wait ends only once the first tap has stored false.
        compose.waitUntil(5_000) { !app.getSharedPreferences("dubna_island", Context.MODE_PRIVATE).getBoolean("enabled", true) }
        compose.onNodeWithTag("settings_island").performClick()
        // A second tap must turn the island back on.
        compose.waitUntil(5_000) { ru.welbezo.app.vpn.DynamicIsland.isEnabled(app) }
    }

    @Test
    fun legalPageShowsItsText() {
        startApp(app, "legal@example.com")
        openRow("settings_legal_offer")
        // The legal offer page must show the same terms_body text as the terms screen.
        compose.waitFor(hasText(app.getString(R.string.terms_body).take(40), substring = true))
    }

    @Test
    fun splitAppChoiceIsSaved() {
        val pm = org.robolectric.Shadows.shadowOf(app.packageManager)
        val mail = android.content.ComponentName("org.example.mail", "org.example.mail.Main")
        // Registers a launcher activity for a package that is not otherwise installed, so the app
        // list has this entry to offer.
        pm.addActivityIfNotPresent(mail)
        pm.addIntentFilterForActivity(mail, android.content.IntentFilter(android.content.Intent.ACTION_MAIN).apply { addCategory(android.content.Intent.CATEGORY_LAUNCHER) })
        startApp(app, "split@example.com")
        openRow("settings_split_apps")
        compose.waitFor(hasText(UiStrings.t("Приложения")))
        compose.onNodeWithText(UiStrings.t("Приложения")).performClick()
        // Matches the toggle inside the row tagged with the package name. It is tapped in the
        // unmerged tree so the toggle itself gets the tap, not the merged row.
        val box = androidx.compose.ui.test.isToggleable() and androidx.compose.ui.test.hasAnyAncestor(hasTestTag("split_app_org.example.mail"))
        compose.waitFor(box)
        compose.onNode(box, useUnmergedTree = true).tap()
        // The package must appear in the stored list of excluded packages.
        compose.waitUntil(5_000) { "org.example.mail" in runBlocking { app.session.extraExcludePackages() } }
    }

    /** Rows of a section lie one under the other: a tap on the privacy policy's text opens the policy. */
    @Test
    fun privacyPolicyRowOpensThePolicy() {
        startApp(app, "privacy@example.com")
        compose.onNode(hasContentDescription(app.getString(R.string.tab_menu))).performClick()
        val row = hasText(app.getString(R.string.settings_legal_privacy))
        compose.waitFor(row)
        // The row is scrolled into view first, then tapped at the centre of its text, so the tap
        // reaches whatever lies under that text.
        compose.onNode(row, useUnmergedTree = true).performScrollTo().performTouchInput { click(center) }
        // Robolectric records started activities instead of running them; the next one must be the
        // view intent for the policy.
        val view = org.robolectric.Shadows.shadowOf(app).nextStartedActivity
        assertEquals(android.content.Intent.ACTION_VIEW, view.action)
        assertEquals(app.getString(R.string.privacy_policy_url), view.dataString)
    }

    /** The strict-mode switch, not the auto-connect one under it, takes a tap on it and asks before turning off. */
    @Test
    fun strictModeSwitchAsksBeforeTurningOff() {
        startApp(app, "strict@example.com")
        runBlocking { app.session.setStrictTunnel(true) }
        compose.onNode(hasContentDescription(app.getString(R.string.tab_menu))).performClick()
        val label = hasText(app.getString(R.string.settings_strict_tunnel))
        compose.waitFor(label)
        // The vertical centre of the label, measured after scrolling, defines the line to search.
        val y = compose.onNode(label, useUnmergedTree = true).performScrollTo().fetchSemanticsNode().boundsInRoot.center.y
        // Keeps only nodes whose bounds strictly straddle y, so a switch on a row above or below
        // cannot match.
        val onLabelLine = SemanticsMatcher("on the label's line") { it.boundsInRoot.top < y && y < it.boundsInRoot.bottom }
        // The first toggleable node on that line is the one that gets tapped.
        compose.onAllNodes(isToggleable() and onLabelLine).onFirst().performTouchInput { click(center) }
        // Turning strict mode off must first show its confirmation title.
        compose.waitFor(hasText(app.getString(R.string.settings_strict_off_title)))
    }
}
