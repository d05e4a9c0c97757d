package ru.welbezo.app.ui;

import O.m_2;
import O.q_2;
import O.s0_2;

import O1.n_2;

import b2.a_2;
import b2.e_2;

public final class LegalPage {
    /**
     * A fixed group key, kept distinct from the other screens' keys so restart scopes do not
     * collide.
     */
    private static final int GROUP = 1511918673;

    static final class Restart implements e_2 {
        private final a_2 onBack;

        Restart(a_2 onBack) {
            this.onBack = onBack;
        }

        @Override
        public final Object invoke(Object obj, Object obj2) {
            LegalPage.screen(this.onBack, (m_2) obj);
            return n_2.a;
        }
    }

    private LegalPage() {
    }

    public static void screen(a_2 onBack, m_2 composer) {
        q_2 group = ((q_2) composer).W(GROUP);
        // The title is read from LegalHost at composition time, so it shows the last value passed
        // to open.
        ExcludeHeader.bar(LegalHost.title(), onBack, group);
        s0_2 scope = group.t();
        if (scope != null) {
            // Recomposition re-runs the page with the same back action.
            scope.d = new Restart(onBack);
        }
    }
}
