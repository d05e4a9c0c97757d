/*
 * Holds the speedometer arguments captured during composition. When Compose asks the restart group
 * to recompose, it passes them back to LambdaBridge.speedField together with the composer the
 * runtime supplies. The fields are public and final and are set once in the constructor.
 */
package ru.welbezo.app.ui;

import androidx.compose.runtime.RecomposeScopeImplKt;
import kotlin.Unit;

import androidx.compose.runtime.Composer;

import androidx.compose.ui.Modifier;

import kotlin.jvm.functions.Function2;

/** Restart callback that re-invokes the speedometer composable with its captured arguments. */
public final class SpeedometerInvoker implements Function2 {
    public final String label;
    public final String unit;
    public final float strokeWidth;
    public final long durationMs;
    public final Modifier modifier;
    public final int colorIndex;
    public final boolean enabled;
    public final int styleIndex;
    public final int flags;

    public SpeedometerInvoker(String label, String unit, float strokeWidth, long durationMs, Modifier modifier,
                       int colorIndex, boolean enabled, int styleIndex, int flags) {
        this.label = label;
        this.unit = unit;
        this.strokeWidth = strokeWidth;
        this.durationMs = durationMs;
        this.modifier = modifier;
        this.colorIndex = colorIndex;
        this.enabled = enabled;
        this.styleIndex = styleIndex;
        this.flags = flags;
    }

    @Override
    public Object invoke(Object composer, Object bits) {
        // styleIndex, with its lowest bit set, goes through
        // RecomposeScopeImplKt.updateChangedFlags and is passed as the changed-flags argument.
        // flags is passed unchanged, and the incoming bits argument is not read.
        LambdaBridge.speedField(label, unit, strokeWidth, durationMs, modifier,
                colorIndex, enabled, (Composer) composer, RecomposeScopeImplKt.updateChangedFlags(styleIndex | 1), flags);
        return Unit.INSTANCE;
    }
}
