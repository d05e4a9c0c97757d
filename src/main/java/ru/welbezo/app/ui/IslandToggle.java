package ru.welbezo.app.ui;

import O.W_2;
import O.d_2;
import O.l0_2;
import O.m_2;
import O.q_2;
import O.s0_2;

import O1.n_2;

import a0.o_2;

import android.content.Context;

import b2.c_2;
import b2.e_2;

import ru.welbezo.app.AppResources;
import ru.welbezo.app.vpn.DynamicIsland;

public final class IslandToggle {
    private static final int CHANGED = 196608;
    private static final int DEFAULTS = 64;
    /**
     * Created lazily by state(Context) and shared by every row. SyncShown reads this field
     * directly, so it must be assigned before the listener is installed.
     */
    static l0_2 state;
    private static final int ROW_GROUP = 1511918849;

    /** Stores the toggled value and applies it to the island. */
    static final class OnToggle implements c_2 {
        private final Context context;
        private final l0_2 enabled;

        OnToggle(Context context, l0_2 enabled) {
            this.context = context;
            this.enabled = enabled;
        }

        @Override
        public final Object invoke(Object obj) {
            Context context = this.context;
            // Anything other than Boolean.TRUE, including null, is treated as off.
            boolean on = Boolean.TRUE.equals(obj);
            // The shared state is written before the island is told, so the toggle shows the new
            // value right away.
            this.enabled.setValue(Boolean.valueOf(on));
            ru.welbezo.app.vpn.DynamicIsland.setEnabled(context, on);
            return n_2.a;
        }
    }

    /** Keeps the shared state in step with the island's own setting. */
    static final class SyncShown implements Runnable {
        private final Context app;

        SyncShown(Context context) {
            this.app = context;
        }

        @Override
        public void run() {
            Boolean shown = DynamicIsland.shown(this.app);
            l0_2 current = state;
            // Skips the write when nothing changed, so no state change is signalled for an
            // identical value.
            if (shown.equals(current.getValue())) {
                return;
            }
            current.setValue(shown);
        }
    }

    private IslandToggle() {
    }

    static final class Restart implements e_2 {
        private final Context context;
        private final o_2 modifier;

        Restart(Context context, o_2 modifier) {
            this.context = context;
            this.modifier = modifier;
        }

        @Override
        public final Object invoke(Object obj, Object obj2) {
            IslandToggle.row((m_2) obj, this.context, this.modifier);
            return n_2.a;
        }
    }

    static l0_2 state(Context context) {
        if (state == null) {
            // The state is created before the listener is registered, so SyncShown never runs
            // against a null field.
            state = d_2.K(DynamicIsland.shown(context), W_2.i);
            // The listener keeps the application context rather than the caller's context, so the
            // callback does not hold onto a short-lived context.
            Context applicationContext = context.getApplicationContext();
            // Set only once, under the null check above. Any listener assigned to
            // DynamicIsland.changed earlier is replaced.
            DynamicIsland.changed = new SyncShown(applicationContext);
        }
        return state;
    }

    public static void row(m_2 composer, Context context, o_2 modifier) {
        // A fixed group key. It must stay unique among groups at the same level, or restart scopes
        // can be mixed up.
        q_2 group = ((q_2) composer).W(ROW_GROUP);
        l0_2 enabled = state(context);
        boolean on = Boolean.TRUE.equals(enabled.getValue());
        OnToggle onToggle = new OnToggle(context, enabled);
        // CHANGED and DEFAULTS are fixed flags passed through unchanged. They do not depend on the
        // caller.
        AcornComponentsKt.AcornSettingsToggle(UiStrings.t("Динамический остров"), UiStrings.t("Зажмите сверху экрана"), on, onToggle, AppResources.drawable.ic_ni_switch_outline, "settings_island", modifier, group, CHANGED, DEFAULTS);
        s0_2 scope = group.t();
        // There is no scope when nothing was read that can invalidate. In that case no restart is
        // registered.
        if (scope != null) {
            // On recomposition the row is re-run with the same context and modifier.
            scope.d = new Restart(context, modifier);
        }
    }
}
