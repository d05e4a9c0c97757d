/*
 * Supplies the app's Material 3 theme: colour schemes, a typography that puts one sans family on
 * every text style, and a helper for weighted variable-font faces. The three wrapper objects read
 * Java singletons and convert their stored values to Compose types on every access, so callers see
 * what the singletons hold at that moment. DubnaTheme gets a scheme from buildSelectedColors,
 * which uses a fixed light table when ThemePalette.light is set and otherwise builds a dark scheme
 * from the current Acorn values, and hands it to MaterialTheme with acornTypography.
 */
package ru.welbezo.app.ui.theme

import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.ExperimentalTextApi
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontVariation
import androidx.compose.ui.text.font.FontWeight

import ru.welbezo.app.R
import ru.welbezo.app.ui.ThemePalette
import ru.welbezo.app.ui.theme.AcornColors as Acorn
import ru.welbezo.app.ui.theme.AcornFontSet as AcornFonts
import ru.welbezo.app.ui.theme.KitColors as Kit

/**
 * Passes the Long as the raw packed value of a Compose Color, the bit layout Color.value exposes,
 * rather than calling Color(Long), which reads a 0xAARRGGBB integer; the Java fields must
 * therefore hold already packed values.
 */
private fun packed(argb: Long): Color = Color(argb.toULong())

/**
 * Kotlin view of the Java object [ru.welbezo.app.ui.theme.Acorn]: each colour is read through its
 * getter on every access, so a theme switch (ThemePalette.packed) reaches Kotlin callers too.
 */
object AcornColors {
    // A getter, not a stored field, so INSTANCE is looked up again on each colour read instead of
    // being captured once.
    private val a get() = ru.welbezo.app.ui.theme.Acorn.INSTANCE
    val background: Color get() = packed(a.background)
    val error: Color get() = packed(a.error)
    val glassFill: Color get() = packed(a.glassFill)
    val glassStroke: Color get() = packed(a.glassStroke)
    val glassStrokeSoft: Color get() = packed(a.glassStrokeSoft)
    val grey200: Color get() = packed(a.grey200)
    val paper: Color get() = packed(a.paper)
    val primary: Color get() = packed(a.primary)
    val primaryLight: Color get() = packed(a.primaryLight)
    val secondary: Color get() = packed(a.secondary)
    val success: Color get() = packed(a.success)
    val text: Color get() = packed(a.text)
    val textMuted: Color get() = packed(a.textMuted)
    val textSecondary: Color get() = packed(a.textSecondary)
}

/** Kotlin view of the Java object [ru.welbezo.app.ui.theme.Kit]. */
object KitColors {
    /**
     * Looked up on each access, like the Acorn wrapper, so reads follow the Java object.
     */
    private val k get() = ru.welbezo.app.ui.theme.Kit.INSTANCE
    val danger: Color get() = packed(k.danger)
    val gold: Color get() = packed(k.gold)
    val ink: Color get() = packed(k.ink)
    val lightBg: Color get() = packed(k.lightBg)
    val muted: Color get() = packed(k.muted)
    val sage: Color get() = packed(k.sage)
}

/** Kotlin view of the Java object [ru.welbezo.app.ui.theme.AcornFonts]. */
object AcornFontSet {
    private val f get() = ru.welbezo.app.ui.theme.AcornFonts.INSTANCE
    val sans: FontFamily get() = f.sans
    val clock: FontFamily get() = f.clock
}

/**
 * A top-level val, so it reads Acorn once, when this file's properties are first initialised, and
 * later changes to the Java values do not reach it; buildSelectedColors builds the same mapping
 * afresh.
 */
private val AcornDark = darkColorScheme(
    primary = Acorn.primary,
    onPrimary = Acorn.paper,
    secondary = Acorn.secondary,
    onSecondary = Acorn.paper,
    background = Acorn.background,
    onBackground = Acorn.text,
    surface = Acorn.paper,
    onSurface = Acorn.text,
    error = Acorn.error,
    onError = Color.White,
    outline = Acorn.textSecondary,
)

/**
 * Likewise fixed at initialisation; white serves as the background and as the colour on primary
 * and error.
 */
private val KitLight = lightColorScheme(
    primary = Kit.sage,
    onPrimary = Color.White,
    secondary = Kit.gold,
    onSecondary = Kit.ink,
    background = Color.White,
    onBackground = Kit.ink,
    surface = Kit.lightBg,
    onSurface = Kit.ink,
    error = Kit.danger,
    onError = Color.White,
    outline = Kit.muted,
)

@Composable
fun DubnaTheme(
    darkTheme: Boolean = true,
    content: @Composable () -> Unit,
) {
    // Rebuilt on each composition of DubnaTheme, so the light or dark choice and the Acorn values
    // are read each time this runs.
    val colorScheme = buildSelectedColors()

    MaterialTheme(
        colorScheme = colorScheme,
        typography = acornTypography(),
        content = content,
    )
}

/**
 * Keeps every size, weight, line height and letter spacing of the Material 3 defaults and swaps
 * only the font family, so all fifteen styles use the Acorn sans family.
 */
private fun acornTypography(): Typography {
    val default = Typography()
    val sans = AcornFonts.sans
    return Typography(
        displayLarge = default.displayLarge.copy(fontFamily = sans),
        displayMedium = default.displayMedium.copy(fontFamily = sans),
        displaySmall = default.displaySmall.copy(fontFamily = sans),
        headlineLarge = default.headlineLarge.copy(fontFamily = sans),
        headlineMedium = default.headlineMedium.copy(fontFamily = sans),
        headlineSmall = default.headlineSmall.copy(fontFamily = sans),
        titleLarge = default.titleLarge.copy(fontFamily = sans),
        titleMedium = default.titleMedium.copy(fontFamily = sans),
        titleSmall = default.titleSmall.copy(fontFamily = sans),
        bodyLarge = default.bodyLarge.copy(fontFamily = sans),
        bodyMedium = default.bodyMedium.copy(fontFamily = sans),
        bodySmall = default.bodySmall.copy(fontFamily = sans),
        labelLarge = default.labelLarge.copy(fontFamily = sans),
        labelMedium = default.labelMedium.copy(fontFamily = sans),
        labelSmall = default.labelSmall.copy(fontFamily = sans),
    )
}

private fun buildSelectedColors(): ColorScheme {
    if (ThemePalette.light) {
        // The full ColorScheme constructor sets every role explicitly, including containers,
        // inverse colours and surface container levels, and none of them depends on Acorn or Kit.
        return ColorScheme(
            primary = Color(0xFFA8490B),
            onPrimary = Color(0xFFFFFEFD),
            primaryContainer = Color(0xFFFFE3CE),
            onPrimaryContainer = Color(0xFF522604),
            inversePrimary = Color(0xFFFFBB85),
            secondary = Color(0xFF76543C),
            onSecondary = Color(0xFFFFFEFD),
            secondaryContainer = Color(0xFFF6DFCD),
            onSecondaryContainer = Color(0xFF322519),
            tertiary = Color(0xFF28743C),
            onTertiary = Color(0xFFFFFEFD),
            tertiaryContainer = Color(0xFFDCEFE0),
            onTertiaryContainer = Color(0xFF173D24),
            background = Color(0xFFF5F3EF),
            onBackground = Color(0xFF242321),
            surface = Color(0xFFFFFEFD),
            onSurface = Color(0xFF242321),
            surfaceVariant = Color(0xFFEAE5DD),
            onSurfaceVariant = Color(0xFF605C56),
            surfaceTint = Color(0xFFA8490B),
            inverseSurface = Color(0xFF302C27),
            inverseOnSurface = Color(0xFFF6F1E9),
            error = Color(0xFFB32743),
            onError = Color(0xFFFFFEFD),
            errorContainer = Color(0xFFFFE1E6),
            onErrorContainer = Color(0xFF70182B),
            outline = Color(0xFF877C6D),
            outlineVariant = Color(0xFFC5BCAF),
            scrim = Color(0xFF000000),
            surfaceBright = Color(0xFFFFFEFD),
            surfaceContainer = Color(0xFFE5DFD6),
            surfaceContainerHigh = Color(0xFFF0EDE8),
            surfaceContainerHighest = Color(0xFFEAE5DD),
            surfaceContainerLow = Color(0xFFE4DDD2),
            surfaceContainerLowest = Color(0xFFFAF8F4),
            surfaceDim = Color(0xFFFFFEFD),
        )
    }
    // Same role mapping as AcornDark but evaluated per call, so the Acorn getters give current
    // values; unlisted roles keep darkColorScheme defaults.
    return darkColorScheme(
        primary = Acorn.primary,
        onPrimary = Acorn.paper,
        secondary = Acorn.secondary,
        onSecondary = Acorn.paper,
        background = Acorn.background,
        onBackground = Acorn.text,
        surface = Acorn.paper,
        onSurface = Acorn.text,
        error = Acorn.error,
        onError = Color.White,
        outline = Acorn.textSecondary,
    )
}

@OptIn(ExperimentalTextApi::class)
internal fun mulish(weight: FontWeight, wght: Int): Font {
    // weight is what font matching compares against a requested FontWeight, while wght sets the
    // variable axis actually drawn; mulish(FontWeight.Bold, 700) keeps the two in step.
    return Font(
        R.font.mulish_variable,
        weight = weight,
        variationSettings = FontVariation.Settings(
            FontVariation.weight(wght),
        ),
    )
}
