/*
 * Composable that draws the site-field error as one bold line of text at full width and a fixed 22
 * height, inside a restart group. When Compose needs to redraw that scope, Restart calls line
 * again with the same error state.
 */
package ru.welbezo.app.ui;


import androidx.compose.runtime.Composer;
import androidx.compose.runtime.MutableState;

import androidx.compose.runtime.ScopeUpdateScope;

import kotlin.Unit;

import androidx.compose.foundation.layout.SizeKt;
import androidx.compose.ui.Modifier;

import kotlin.jvm.functions.Function2;

import androidx.compose.ui.text.font.FontWeight;


/** Site-field error line. */
public final class SiteError {
    private static final int GROUP = 1511919473;
    private static final int TEXT_DEFAULTS = 100304;
    private static final long RED = 4292232035L;
    private SiteError() {}

    public static void line(MutableState error, Composer c) {
        Composer group = c.startRestartGroup(GROUP);
        Object raw = error.getValue();
        // A null or non-string value shows as empty text, so the line keeps its height when there
        // is no error.
        String text = raw instanceof String ? (String) raw : "";
        Bridge.text(text, Bridge.height(SizeKt.fillMaxWidth(Modifier.Companion, 1f), 22f), BrandBadges.color(RED), 14f, new FontWeight(600), null, 0f, 2, false, 1, 1, group, 0, 0);
        ScopeUpdateScope scope = group.endRestartGroup();
        if (scope != null) scope.updateScope(new Restart(error));
    }
    static final class Restart implements Function2 {
        private final MutableState error;
        Restart(MutableState error) { this.error = error; }
        @Override public Object invoke(Object composer, Object changed) {
            SiteError.line(error, (Composer) composer);
            return Unit.INSTANCE;
        }
    }
}
