/*
 * Holds every argument of a HomeSpeedometer call so the composable can be called again with the
 * same values and a new Composer. Both branches of invoke make the same call, so kind has no
 * effect on the result. The flags argument is unused. The stored changed, changed1 and defaults
 * words are forwarded instead.
 */
package ru.welbezo.app.ui;

import androidx.compose.runtime.RecomposeScopeImplKt;
import kotlin.Unit;

import androidx.compose.runtime.Composer;

import androidx.compose.ui.Modifier;

import kotlin.jvm.functions.Function2;

/** Restart lambda for the speedometer composables, picked by {@code kind}. */
public final class SpeedometerContentLambda implements Function2 {
    public final int kind;
    public final long value;
    public final boolean enabled;
    public final Modifier modifier;
    public final float fraction;
    /**
     * Colors are held as long values and passed to the composable as they are.
     */
    public final long color;
    public final long trackColor;
    public final long needleColor;
    public final boolean showTicks;
    public final long tickColor;
    public final boolean showLabel;
    public final long labelColor;
    /**
     * Only changed gets its low bit set before updateChangedFlags (0 becomes 1). changed1 goes
     * through updateChangedFlags unaltered.
     */
    public final int changed;
    public final int changed1;
    /**
     * Passed raw, with no flag update.
     */
    public final int defaults;

    /**
     * Kind is the last parameter, after the three flag words.
     */
    public SpeedometerContentLambda(long value, boolean enabled, Modifier modifier, float fraction, long color, long trackColor, long needleColor, boolean showTicks, long tickColor, boolean showLabel, long labelColor, int changed, int changed1, int defaults, int kind) {
        this.kind = kind;
        this.value = value;
        this.enabled = enabled;
        this.modifier = modifier;
        this.fraction = fraction;
        this.color = color;
        this.trackColor = trackColor;
        this.needleColor = needleColor;
        this.showTicks = showTicks;
        this.tickColor = tickColor;
        this.showLabel = showLabel;
        this.labelColor = labelColor;
        this.changed = changed;
        this.changed1 = changed1;
        this.defaults = defaults;
    }

    @Override
    public final Object invoke(Object composer, Object flags) {
        switch (this.kind) {
            case 0:
                SpeedometerKt.HomeSpeedometer(value, enabled, modifier, fraction, color, trackColor, needleColor, showTicks, tickColor, showLabel, labelColor, (Composer) composer, RecomposeScopeImplKt.updateChangedFlags(changed | 1), RecomposeScopeImplKt.updateChangedFlags(changed1), defaults); return Unit.INSTANCE;
            // Any kind but 0 lands here, and the call matches case 0 argument for argument.
            default:
                SpeedometerKt.HomeSpeedometer(value, enabled, modifier, fraction, color, trackColor, needleColor, showTicks, tickColor, showLabel, labelColor, (Composer) composer, RecomposeScopeImplKt.updateChangedFlags(changed | 1), RecomposeScopeImplKt.updateChangedFlags(changed1), defaults); return Unit.INSTANCE;
        }
    }
}
