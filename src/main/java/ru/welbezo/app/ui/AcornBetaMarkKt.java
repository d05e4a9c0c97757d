/*
 * Draws BuildConfig.VERSION_NAME as one line of 22-unit, weight-900 sans text in the Acorn primary
 * colour, with 8 units of padding on one side. It registers a restart callback so Compose can
 * redraw the mark on its own.
 */
package ru.welbezo.app.ui;

import androidx.compose.ui.text.font.FontFamily;
import androidx.compose.ui.text.font.FontWeight;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ScopeUpdateScope;

import kotlin.Unit;

import androidx.compose.runtime.RecomposeScopeImplKt;

import androidx.compose.ui.Modifier;

import kotlin.jvm.functions.Function2;


import ru.welbezo.app.BuildConfig;
import ru.welbezo.app.ui.theme.Acorn;
import ru.welbezo.app.ui.theme.AcornFonts;

/**
 * Бета-отметка: версия приложения цветом Acorn primary, weight 900.
 */
public final class AcornBetaMarkKt {
    public static void AcornBetaMark(Composer $composer, final int $changed) {
        $composer.startRestartGroup(1369486305);
        String version = BuildConfig.VERSION_NAME;
        long primary = Acorn.INSTANCE.getPrimary();
        FontFamily sans = AcornFonts.INSTANCE.getSans();
        FontWeight weight900 = new FontWeight(900);
        float size = 22f;
        Bridge.text(version, Bridge.padding(Modifier.Companion, 0.0F, 0.0F, 8, 0.0F), primary, size, weight900, sans, size, 1, true, 0, 0, $composer, 0, 0);
        // A null scope means nothing read here can trigger recomposition, so no callback is
        // registered.
        ScopeUpdateScope endRestartGroup = $composer.endRestartGroup();
        if (endRestartGroup != null) {
            endRestartGroup.updateScope(new Function2() {
                @Override
                public Object invoke(Object composer, Object changed) {
                    invoke((Composer) composer, ((Number) changed).intValue());
                    return Unit.INSTANCE;
                }

                public void invoke(Composer composer, int it) {
                    // Reruns the mark with $changed passed through updateChangedFlags after
                    // setting bit 0, the flag Compose uses to force the restarted call to
                    // recompose.
                    AcornBetaMarkKt.AcornBetaMark(composer, RecomposeScopeImplKt.updateChangedFlags($changed | 1));
                }
            });
        }
    }
}
