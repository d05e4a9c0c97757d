package ru.welbezo.app.ui;

import D.d_2;
import D.e_2;

import L.u1_2;

import O.m_2;
import O.s0_2;

import O1.n_2;

import a0.b_2;
import a0.l_2;
import a0.o_2;

/**
 * Плашка-заголовок: скруглённая цветная плитка во всю ширину с жирным текстом.
 * Если передан обработчик нажатия, плашка кликабельна.
 */
public final class TitleChip {

    private static final int GROUP = 1511918881;

    /** Цвет текста плашки. */
    private static final long INK = 4280492837L;

    /** Зазор над плашкой. */
    private static final float TOP_GAP = 8f;

    private static final int TEXT_DEFAULTS = 116624;

    private TitleChip() {}

    /**
     * Draws the top gap, then a full-width tile. The same shape both clips and fills the tile, so
     * the fill stays inside its corners. Padding is 14 horizontal and 4 vertical. With a null
     * onClick the tile gets no click handling.
     */
    public static void show(m_2 composer, String label, long color, b2.a_2 onClick) {
        O.q_2 group = ((O.q_2) composer).W(GROUP);
        y.c_2.b(group, androidx.compose.foundation.layout.c_2.e(l_2.a, TOP_GAP));
        o_2 row = androidx.compose.foundation.layout.c_2.p(androidx.compose.foundation.layout.c_2.c(l_2.a, 1f), b_2.h);
        d_2 shape = e_2.a(8f);
        o_2 clipped = P1.x_2.m(row, shape);
        o_2 filled = androidx.compose.foundation.a_2.b(clipped, BrandBadges.color(color), shape);
        o_2 padded = androidx.compose.foundation.layout.b_2.f(filled, 14f, 4f);
        if (onClick != null) padded = androidx.compose.foundation.a_2.e(padded, false, null, null, onClick, 7);
        u1_2.b(label, padded, BrandBadges.color(INK), r0.d_2.K(12), null,
            new N0.B_2(700), null, 0L, null, null, 0L, 2, false, 1, 1, null, null,
            group, 0, 0, 116624);
        // When group.t() yields an object, it stores a Restart holding this label, colour and
        // handler. When it yields null, nothing is stored.
        s0_2 scope = group.t();
        if (scope != null) {
            scope.d = new Restart(label, color, onClick);
        }
    }

    /**
     * Calls show again with the arguments captured at construction. The second invoke argument is
     * not read.
     */
    static final class Restart implements b2.e_2 {
        Restart(String label, long color, b2.a_2 onClick) {
            this.label = label;
            this.color = color;
            this.onClick = onClick;
        }

        @Override
        public Object invoke(Object composer, Object changed) {
            TitleChip.show((m_2) composer, this.label, this.color, this.onClick);
            return n_2.a;
        }

        private final String label;
        private final long color;
        private final b2.a_2 onClick;
    }
}
