/*
 * Checks the packed resource table under a plain Application with the ru qualifier, so DubnaApp's
 * startup does not run. Literal ids must stay unchanged, and AppResources must agree with R.
 * Russian is the default locale here, and English is read through a configuration context. Finally
 * the island_pill layout is inflated and its views are checked.
 */
package ru.welbezo.app

import android.app.Application
import android.content.res.Configuration
import android.graphics.drawable.BitmapDrawable
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The packed resource table: pinned ids, both languages, a drawable, a font and the island layout. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "ru", application = Application::class)
class ResourcesTest {
    @Test
    fun packedResources() {
        val ctx = ApplicationProvider.getApplicationContext<Application>()
        val res = ctx.resources
        assertEquals(AppResources.string.settings_account, R.string.settings_account)
        // These literal ids must stay as they are; any change to the table that shifts them fails
        // here.
        assertEquals(2131624231, R.string.settings_account)
        assertEquals(2131624380, R.string.settings_referrals)
        // Looks the entry name up from the raw id, so that id must still map to this entry.
        assertEquals("settings_referral_wait_one", res.getResourceEntryName(2131624379))
        assertEquals(AppResources.drawable.oak_error, R.drawable.oak_error)
        assertEquals(AppResources.layout.island_pill, R.layout.island_pill)
        // The font id is also resolved by name at runtime, not only through R.
        assertEquals(AppResources.font.inter_variable, res.getIdentifier("inter_variable", "font", ctx.packageName))

        // The ru qualifier makes this the Russian text without any locale change.
        assertEquals("Осталось 5 ГБ из 10 ГБ", res.getString(R.string.home_traffic_remaining, "5 ГБ", "10 ГБ"))
        // Copies the configuration and changes only its locale, so the ru resources of ctx stay
        // untouched.
        val en = ctx.createConfigurationContext(Configuration(res.configuration).apply { setLocale(Locale.ENGLISH) })
        assertEquals("5 GB of 10 GB left", en.getString(R.string.home_traffic_remaining, "5 GB", "10 GB"))

        // The drawable must load as a bitmap, not as a vector or any other type.
        assertTrue(res.getDrawable(R.drawable.oak_connected, null) is BitmapDrawable)
        assertNotNull(res.getFont(R.font.mulish_variable))

        // Inflated with no parent, so the returned view is the layout's own top element.
        val pill = LayoutInflater.from(ctx).inflate(R.layout.island_pill, null)
        assertTrue(pill is LinearLayout && pill.id == R.id.island_root)
        assertTrue(pill.findViewById<ImageView>(R.id.island_acorn).drawable is BitmapDrawable)
        // Under ru, the label starts with the text for the off state.
        assertEquals("Выкл", pill.findViewById<TextView>(R.id.island_label).text.toString())
        assertNotNull(pill.findViewById<TextView>(R.id.island_speed))
    }
}
