/*
 * Settings row that shows and flips the dynamic island switch from Compose. One static
 * MutableState, created on first use from DynamicIsland.shown, backs every row. A SyncShown
 * callback installed as DynamicIsland.changed writes outside changes into it, while OnToggle
 * writes user changes both into the state and to DynamicIsland.setEnabled. row reads the state,
 * draws the toggle and registers Restart so Compose can redraw it.
 */
package ru.welbezo.app.ui;

import androidx.compose.runtime.SnapshotStateKt;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ScopeUpdateScope;

import kotlin.Unit;

import androidx.compose.ui.Modifier;

import android.content.Context;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import ru.welbezo.app.AppResources;
import ru.welbezo.app.vpn.DynamicIsland;

public final class IslandToggle {
    private static final int CHANGED = 196608;
    private static final int DEFAULTS = 64;
    /**
     * Null until the first state(context) call; afterwards every row and the SyncShown callback
     * share this one instance.
     */
    static MutableState state;
    private static final int ROW_GROUP = 1511918849;

    /** Stores the toggled value and applies it to the island. */
    static final class OnToggle implements Function1 {
        private final Context context;
        private final MutableState enabled;

        OnToggle(Context context, MutableState enabled) {
            this.context = context;
            this.enabled = enabled;
        }

        @Override
        public final Object invoke(Object value) {
            Context context = this.context;
            // Anything other than Boolean.TRUE, null included, is treated as off.
            boolean on = Boolean.TRUE.equals(value);
            this.enabled.setValue(Boolean.valueOf(on));
            DynamicIsland.setEnabled(context, on);
            return Unit.INSTANCE;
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
            MutableState current = state;
            // Skipping an equal value avoids a write when the island reports what the row already
            // shows.
            if (shown.equals(current.getValue())) {
                return;
            }
            current.setValue(shown);
        }
    }

    private IslandToggle() {
    }

    static final class Restart implements Function2 {
        private final Context context;
        private final Modifier modifier;

        Restart(Context context, Modifier modifier) {
            this.context = context;
            this.modifier = modifier;
        }

        @Override
        public final Object invoke(Object composer, Object flags) {
            // The restart ignores the flags and redraws with the context and modifier captured at
            // the last run.
            IslandToggle.row((Composer) composer, this.context, this.modifier);
            return Unit.INSTANCE;
        }
    }

    static MutableState state(Context context) {
        // Only the first caller's context is read; later calls return the existing state whatever
        // context they pass.
        if (state == null) {
            state = SnapshotStateKt.mutableStateOf(DynamicIsland.shown(context), SnapshotStateKt.structuralEqualityPolicy());
            Context applicationContext = context.getApplicationContext();
            // The callback keeps the application context rather than the caller's context.
            DynamicIsland.changed = new SyncShown(applicationContext);
        }
        return state;
    }

    public static void row(Composer composer, Context context, Modifier modifier) {
        Composer group = composer.startRestartGroup(ROW_GROUP);
        MutableState enabled = state(context);
        boolean on = Boolean.TRUE.equals(enabled.getValue());
        OnToggle onToggle = new OnToggle(context, enabled);
        AcornComponentsKt.AcornSettingsToggle(UiStrings.t("Динамический остров"), UiStrings.t("Зажмите сверху экрана"), on, onToggle, AppResources.drawable.ic_ni_switch_outline, "settings_island", modifier, group, CHANGED, DEFAULTS);
        ScopeUpdateScope scope = group.endRestartGroup();
        // A null scope means Compose has nothing to restart, and Restart is not registered.
        if (scope != null) {
            scope.updateScope(new Restart(context, modifier));
        }
    }
}
