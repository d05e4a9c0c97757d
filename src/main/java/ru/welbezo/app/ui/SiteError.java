package ru.welbezo.app.ui;

import L.u1_2;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.MutableState;

import O.q_2;
import O.s0_2;

import kotlin.Unit;

import a0.l_2;

import kotlin.jvm.functions.Function2;

import androidx.compose.ui.text.font.FontWeight;

import r0.d_2;

/** Site-field error line. */
public final class SiteError {
    private static final int GROUP = 1511919473;
    private static final int TEXT_DEFAULTS = 100304;
    private static final long RED = 4292232035L;
    private SiteError() {}

    public static void line(MutableState error, Composer c) {
        q_2 r = ((q_2) c).W(GROUP);
        Object raw = error.getValue();
        // A value that is not a String shows as an empty line.
        String text = raw instanceof String ? (String) raw : "";
        u1_2.b(text, androidx.compose.foundation.layout.c_2.e(androidx.compose.foundation.layout.c_2.c(l_2.a, 1f), 22f), BrandBadges.color(RED), d_2.K(14), null, new FontWeight(600), null, 0L, null, null, 0L, 2, false, 1, 1, null, null, r, 0, 0, TEXT_DEFAULTS);
        s0_2 u = r.t();
        // Restart redraws the line with the same state holder when this scope is recomposed.
        if (u != null) u.d = new Restart(error);
    }
    static final class Restart implements Function2 {
        private final MutableState error;
        Restart(MutableState error) { this.error = error; }
        @Override public Object invoke(Object o, Object o2) {
            SiteError.line(error, (Composer) o);
            return Unit.INSTANCE;
        }
    }
}
