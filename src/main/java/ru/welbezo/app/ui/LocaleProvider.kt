package ru.welbezo.app.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import ru.welbezo.app.AppLocale

/**
 * Provides [content] with the configuration of a context wrapped for the given locale
 * tag (see [AppLocale]), so the interface renders in that locale.
 */
@Composable
fun AppLocaleProvider(tag: String, content: @Composable () -> Unit) {
    val context = LocalContext.current
    // Rebuilt only when the tag or context changes, so recomposition does not wrap the context
    // again.
    val configuration = remember(tag, context) {
        AppLocale.wrap(context, tag).resources.configuration
    }
    CompositionLocalProvider(LocalConfiguration provides configuration, content = content)
}
