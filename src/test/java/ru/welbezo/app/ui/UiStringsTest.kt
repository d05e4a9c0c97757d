/*
 * Checks UiStrings.t under Robolectric in two locales. In English, a Russian text it knows is
 * translated and an unknown one comes back as is. In Russian, the English plan name is translated
 * and Russian text is left alone.
 */
package ru.welbezo.app.ui

import android.app.Application
import android.content.Context
import android.content.res.Configuration
import androidx.test.core.app.ApplicationProvider
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class UiStringsTest {
    /**
     * Points UiStrings at a context built from a copy of the current configuration with the locale
     * set, so the application context's own configuration stays unchanged.
     */
    private fun use(locale: Locale) {
        val ctx = ApplicationProvider.getApplicationContext<Context>()
        UiStrings.app = ctx.createConfigurationContext(Configuration(ctx.resources.configuration).apply { setLocale(locale) })
    }

    @Test
    fun englishTranslatesTextsRussianOnlyPlanNames() {
        use(Locale.UK)
        assertEquals("Sign out", UiStrings.t("Выйти"))
        assertEquals("Нечто", UiStrings.t("Нечто"))
        use(Locale("ru"))
        assertEquals("Пробный", UiStrings.t("Trial"))
        assertEquals("Выйти", UiStrings.t("Выйти"))
    }
}
