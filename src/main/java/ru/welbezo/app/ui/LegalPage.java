/*
 * Composable legal page: a header bar titled with LegalHost.title() and wired to the given back
 * action, above the terms body text loaded from the string resources in the secondary text color.
 */
package ru.welbezo.app.ui;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ScopeUpdateScope;
import androidx.compose.ui.Modifier;

import kotlin.Unit;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

import ru.welbezo.app.R;
import ru.welbezo.app.ui.theme.AcornFonts;

public final class LegalPage {
    private static final int GROUP = 1511918673;

    /**
     * Lets Compose rerun screen with the same back action; the flags argument is not read.
     */
    static final class Restart implements Function2 {
        private final Function0 onBack;

        Restart(Function0 onBack) {
            this.onBack = onBack;
        }

        @Override
        public final Object invoke(Object composer, Object flags) {
            LegalPage.screen(this.onBack, (Composer) composer);
            return Unit.INSTANCE;
        }
    }

    private LegalPage() {
    }

    public static void screen(Function0 onBack, Composer composer) {
        // GROUP is the fixed key of this restart group; it pairs with the endRestartGroup below.
        Composer group = composer.startRestartGroup(GROUP);
        ExcludeHeader.bar(LegalHost.title(), onBack, group, 0);
        // Below the header: the documents' text, the same for every title.
        Bridge.text(AccountCopy.get(group, R.string.terms_body), Modifier.Companion, ThemePalette.compose(ThemePalette.secondaryText()), 15f, null, AcornFonts.INSTANCE.getSans(), 0f, 1, true, 0, 0, group, 0, 0);
        ScopeUpdateScope scope = group.endRestartGroup();
        if (scope != null) {
            scope.updateScope(new Restart(onBack));
        }
    }
}
