/*
 * Builds one font family from four weights and exposes it under two names. The static block runs
 * once at class load, after INSTANCE is created, and sets both fields before any getter can be
 * reached from outside.
 */
package ru.welbezo.app.ui.theme;

import androidx.compose.ui.text.font.Font;
import androidx.compose.ui.text.font.FontFamily;
import androidx.compose.ui.text.font.FontListFontFamily;
import androidx.compose.ui.text.font.FontWeight;

import kotlin.collections.ArraysKt;

public final class AcornFonts {
    public static final int $stable = 0;
    public static final AcornFonts INSTANCE = new AcornFonts();
    private static final FontFamily Clock;
    private static final FontFamily Sans;

    static {
        // Each of the weights 400, 500, 600 and 700 is given twice to ThemeKt.mulish, once as a
        // FontWeight and once as an int. Keep each pair in step when adding a weight.
        Sans = new FontListFontFamily(ArraysKt.asList(new Font[]{ThemeKt.mulish(FontWeight.Companion.getW400(), 400), ThemeKt.mulish(FontWeight.Companion.getW500(), 500), ThemeKt.mulish(FontWeight.Companion.getW600(), 600), ThemeKt.mulish(FontWeight.Companion.getW700(), 700)}));
        // Clock refers to the same instance as Sans, so both getters return one object, and
        // changing what Sans holds changes Clock too.
        Clock = Sans;
    }

    private AcornFonts() {
    }

    public final FontFamily getClock() {
        return Clock;
    }

    public final FontFamily getSans() {
        return Sans;
    }
}
