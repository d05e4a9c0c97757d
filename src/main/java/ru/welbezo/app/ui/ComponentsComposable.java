package ru.welbezo.app.ui;

import androidx.compose.runtime.RecomposeScopeImplKt;
import kotlin.Unit;

import kotlin.jvm.functions.Function0;

import androidx.compose.runtime.Composer;

import androidx.compose.ui.Modifier;

import kotlin.jvm.functions.Function2;

/**
 * Kind picks the callee and the expected type of arg: b2.a_2 for kinds 0 and 1, o_2 for any other
 * kind. Index and extra pass through unchanged.
 */
public final class ComponentsComposable implements Function2 {
    public final Object arg;
    public final int extra;
    public final int index;
    public final int kind;

    public ComponentsComposable(Object arg, int index, int extra, int kind) {
        this.kind = kind;
        this.arg = arg;
        this.index = index;
        this.extra = extra;
    }

    @Override
    public final Object invoke(Object composer, Object flags) {
        switch (kind) {
            case 0: return Unit.INSTANCE;
            case 1: PlansScreenKt.PlansScreen((Function0) arg, (Composer) composer, RecomposeScopeImplKt.updateChangedFlags(index | 1), extra); return Unit.INSTANCE;
            default: AcornComponentsKt.LiquidGlassAtmosphere((Modifier) arg, (Composer) composer, RecomposeScopeImplKt.updateChangedFlags(index | 1), extra); return Unit.INSTANCE;
        }
    }
}
