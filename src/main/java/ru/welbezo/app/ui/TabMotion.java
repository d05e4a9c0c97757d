package ru.welbezo.app.ui;

import O.W0;
import O.l_2;
import O.m_2;

import O1.n_2;

import a0.o_2;

import h0.M_2;

import t.g_2;

/**
 * Появление вкладки: прозрачность, лёгкий масштаб и короткий подъём.
 */
public final class TabMotion {
    private static final int GROUP = 2058473697;
    private static final float RISE_DP = 14f;
    private static final float START_SCALE = 0.985f;

    private TabMotion() { }

    /** 0 = анимация только началась, 1 = состояние завершено. */
    public static float progress(float target, float value) {
        // target − value is the distance still to animate. For example, target 3 and value 2.4
        // give p = 0.4. The result is clamped to 0..1.
        float p = 1f - (target - value);
        if (p < 0f) return 0f;
        if (p > 1f) return 1f;
        return p;
    }

    public static o_2 enter(o_2 m, Object dest, m_2 composer) {
        O.q_2 c = (O.q_2) composer;
        c.U(GROUP);
        Object slot = c.K();
        if (slot == l_2.a) {
            slot = new Holder();
            c.e0(slot);
        }
        c.p(false);
        Holder holder = (Holder) slot;
        // The first call only records the destination and does not animate. An equal destination
        // changes nothing.
        if (holder.dest == null) {
            holder.dest = dest;
        } else if (!holder.dest.equals(dest)) {
            holder.dest = dest;
            // Каждая смена цели сдвигает отсчёт на 1; прогресс считается по разнице.
            holder.target += 1f;
        }
        W0 state = g_2.b(
                holder.target,
                Motion.tab(),
                "tab_motion",
                c,
                0,
                20
        );
        return androidx.compose.ui.graphics.a_2.a(
                m,
                new Layer(state, holder.target)
        );
    }

    static final class Holder {
        Object dest;
        float target;
    }

    static final class Layer implements b2.c_2 {
        private final W0 state;
        private final float target;

        Layer(W0 state, float target) {
            this.state = state;
            this.target = target;
        }

        @Override
        public Object invoke(Object receiver) {
            M_2 scope = (M_2) receiver;
            float value = (Float) state.getValue();
            float p = progress(target, value);
            scope.a(p);
            // Scale grows from 0.985 at p = 0 to 1 at p = 1. For example, p = 0.5 gives 0.9925.
            float scale = START_SCALE + (1f - START_SCALE) * p;
            scope.e(scale);
            scope.k(scale);
            // The rise shrinks to 0 when p reaches 1.
            float rise = (1f - p) * RISE_DP * scope.b();
            // Подъём пишется только при новом значении, с отметкой в флагах слоя.
            if (scope.i != rise) {
                scope.d |= 0x10;
                scope.i = rise;
            }
            return n_2.a;
        }
    }
}
