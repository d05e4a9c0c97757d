package ru.welbezo.app.ui;

import androidx.compose.runtime.RecomposeScopeImplKt;
import kotlin.Unit;

import kotlin.jvm.functions.Function0;

import androidx.compose.runtime.Composer;

import androidx.compose.ui.Modifier;

import kotlin.jvm.functions.Function2;

/**
 * Kind picks the callee and the expected type of arg: Function0 for kinds 0 and 1, Modifier for any other
 * kind. Changed and defaults pass through unchanged.
 */
public final class ComponentsComposable implements Function2 {
    public final Object arg;
    public final int defaults;
    public final int changed;
    public final int kind;

    public ComponentsComposable(Object arg, int changed, int defaults, int kind) {
        this.kind = kind;
        this.arg = arg;
        this.changed = changed;
        this.defaults = defaults;
    }

    @Override
    public final Object invoke(Object composer, Object flags) {
        switch (kind) {
            case 0: return Unit.INSTANCE;
            case 1: PlansScreenKt.PlansScreen((Function0) arg, (Composer) composer, RecomposeScopeImplKt.updateChangedFlags(changed | 1), defaults); return Unit.INSTANCE;
            default: AcornComponentsKt.LiquidGlassAtmosphere((Modifier) arg, (Composer) composer, RecomposeScopeImplKt.updateChangedFlags(changed | 1), defaults); return Unit.INSTANCE;
        }
    }
}
