/*
 * Draws the account e-mail as one full-width, single-line bold text through Bridge.text. The
 * modifier carries a semantics block whose callback, Tag, sets the test tag, so tests can find the
 * line without the label being shown.
 */
package ru.welbezo.app.ui;

import androidx.compose.ui.text.font.FontWeight;
import kotlin.jvm.functions.Function1;
import androidx.compose.foundation.layout.SizeKt;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.semantics.SemanticsModifierKt;
import androidx.compose.ui.semantics.SemanticsPropertiesKt;
import androidx.compose.ui.semantics.SemanticsPropertyReceiver;

import androidx.compose.runtime.Composer;

import kotlin.Unit;



import ru.welbezo.app.ui.theme.AcornFonts;

/** The account e-mail as a large value line, tagged "settings_account" in its semantics. The label is not drawn. */
public final class AccountMail {
    private static final int TEXT_DEFAULTS = 100240;

    private AccountMail() {
    }

    public static void line(final String label, String value, Composer composer) {
        // A null value becomes an empty string before drawing. The text uses the clock font at
        // 22sp and weight 700, in the theme text colour.
        Bridge.text((value == null ? "" : value), SemanticsModifierKt.semantics(SizeKt.fillMaxWidth(Modifier.Companion, 1.0f), false, new Tag()), ThemePalette.compose(ThemePalette.text()), 22f, new FontWeight(700), AcornFonts.INSTANCE.getClock(), 0f, 2, false, 1, 1, composer, 0, 0);
    }

    /** Sets the line's test tag. */
    static final class Tag implements Function1 {
        @Override
        public Object invoke(Object receiver) {
            // Runs when semantics are collected and writes the fixed tag onto the receiver.
            SemanticsPropertiesKt.setTestTag((SemanticsPropertyReceiver) receiver, "settings_account");
            return Unit.INSTANCE;
        }
    }
}
