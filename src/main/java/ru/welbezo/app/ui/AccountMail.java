package ru.welbezo.app.ui;

import L.u1_2;

import O.m_2;

import O1.n_2;

import a0.l_2;

import r0.d_2;

import ru.welbezo.app.ui.theme.AcornFonts;

/** The account e-mail as a large value line, tagged "settings_account" in its semantics. The label is not drawn. */
public final class AccountMail {
    private static final int TEXT_DEFAULTS = 100240;

    private AccountMail() {
    }

    /**
     * A null value is drawn as an empty line instead of failing. The text is limited to one line.
     * The Tag modifier lets tests find the line by "settings_account".
     */
    public static void line(final String label, String value, m_2 composer) {
        final m_2 c = composer;
        u1_2.b((value == null ? "" : value), G0.l_2.a(androidx.compose.foundation.layout.c_2.c(l_2.a, 1.0f), false, new Tag()), ThemePalette.compose(ThemePalette.text()), d_2.K(22), null, new N0.B_2(700), AcornFonts.INSTANCE.getClock(), 0L, null, null, 0L, 2, false, 1, 1, null, null, ((O.q_2) c), 0, 0, TEXT_DEFAULTS);
    }

    /** Sets the line's test tag. */
    static final class Tag implements b2.c_2 {
        @Override
        public Object invoke(Object p1) {
            G0.u_2.d("settings_account", (G0.w_2) p1);
            return n_2.a;
        }
    }
}
