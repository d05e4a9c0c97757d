package ru.welbezo.app

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.os.LocaleList
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.os.LocaleListCompat
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Язык интерфейса: "system", "ru" или "en" (см. xml/locales_config). Сохраняет выбор
 * SessionStore.setLocaleTag, здесь — текущее значение и его применение.
 */
object AppLocale {
    private val current = MutableStateFlow("system")

    val tag: StateFlow<String> = current.asStateFlow()

    /** Делает [tag] текущим и отдаёт его AppCompat (per-app language). */
    fun apply(tag: String, context: Context) {
        val clean = localeTagOrDefault(tag)
        current.value = clean
        AppCompatDelegate.setApplicationLocales(localeListCompat(clean))
    }

    /** "system" — пустой список, то есть язык системы. */
    fun localeListCompat(tag: String): LocaleListCompat =
        if (tag == "system") LocaleListCompat.getEmptyLocaleList() else LocaleListCompat.forLanguageTags(tag)

    fun wrap(context: Context): Context = wrap(context, tag.value)

    /** Контекст с ресурсами на языке [tag]; "system" берёт языки системы. */
    fun wrap(context: Context, tag: String): Context {
        val config = Configuration(context.resources.configuration)
        config.setLocales(
            if (tag == "system") Resources.getSystem().configuration.locales else LocaleList.forLanguageTags(tag),
        )
        return context.createConfigurationContext(config)
    }
}

/** Сохранённый тег языка; пустой или незнакомый — "system". */
fun localeTagOrDefault(raw: String?): String =
    if (raw == "ru" || raw == "en") raw else "system"
