package ru.welbezo.app.ui;

import L.u1_2;

import O.m_2;
import O.s0_2;

import O1.n_2;

import a0.l_2;

import androidx.compose.foundation.layout.b_2;

import b2.e_2;

import r0.d_2;

import ru.welbezo.app.BuildConfig;
import ru.welbezo.app.ui.theme.Acorn;
import ru.welbezo.app.ui.theme.AcornFonts;

/**
 * Бета-отметка: версия приложения цветом Acorn primary, weight 900.
 */
public final class AcornBetaMarkKt {
    public static void AcornBetaMark(m_2 $composer, final int $changed) {
        O.q_2 $composer2 = (O.q_2) $composer;
        $composer2.W(1369486305);
        String str = BuildConfig.VERSION_NAME;
        long primary_0d7_KjU = Acorn.INSTANCE.getPrimary_0d7_KjU();
        N0.q_2 sans = AcornFonts.INSTANCE.getSans();
        N0.B_2 weight900 = new N0.B_2(900);
        // The same 22 value is passed as both font size and line height.
        long sp2 = d_2.K(22);
        u1_2.b(str, b_2.i(l_2.a, 0.0F, 0.0F, 8, 0.0F, 11), primary_0d7_KjU, sp2, null, weight900, sans, 0L, null, null, sp2, 0, false, 0, 0, null, null, $composer2, 199728, 0, 129936);
        s0_2 endRestartGroup = $composer2.t();
        if (endRestartGroup != null) {
            // A restart redraws the mark through AcornBetaMark with the caller's $changed value
            // and bit 1 set.
            endRestartGroup.d = new e_2() {
                @Override
                public Object invoke(Object $composer3, Object $changed2) {
                    invoke((m_2) $composer3, ((Number) $changed2).intValue());
                    return n_2.a;
                }

                public void invoke(m_2 $composer3, int it) {
                    AcornBetaMarkKt.AcornBetaMark($composer3, O.d_2.U($changed | 1));
                }
            };
        }
    }
}
