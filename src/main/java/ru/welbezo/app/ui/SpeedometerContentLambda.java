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
    public final long color;
    public final long trackColor;
    public final long needleColor;
    public final boolean showTicks;
    public final long tickColor;
    public final boolean showLabel;
    public final long labelColor;
    public final int changed;
    public final int changed1;
    public final int defaults;

    /**
     * The kind comes last here, after the three int flags, not first as in the field order.
     */
    public SpeedometerContentLambda(long j, boolean z, Modifier modifier, float f, long j2, long j3, long j4, boolean z2, long j5, boolean z3, long j6, int i2, int i3, int i4, int i) {
        this.kind = i;
        this.value = j;
        this.enabled = z;
        this.modifier = modifier;
        this.fraction = f;
        this.color = j2;
        this.trackColor = j3;
        this.needleColor = j4;
        this.showTicks = z2;
        this.tickColor = j5;
        this.showLabel = z3;
        this.labelColor = j6;
        this.changed = i2;
        this.changed1 = i3;
        this.defaults = i4;
    }

    /**
     * Both branches get the same fifteen stored values, so kind alone decides which restart
     * function runs.
     */
    @Override
    public final Object invoke(Object obj, Object obj2) {
        int i = this.kind;
        switch (i) {
            case 0:
                // The second argument is unboxed with intValue, so it must be a non-null Integer.
                SpeedometerKt.HomeSpeedometer(value, enabled, modifier, fraction, color, trackColor, needleColor, showTicks, tickColor, showLabel, labelColor, (Composer) obj, RecomposeScopeImplKt.updateChangedFlags(changed | 1), RecomposeScopeImplKt.updateChangedFlags(changed1), defaults); return Unit.INSTANCE;
            default:
                SpeedometerKt.HomeSpeedometer(value, enabled, modifier, fraction, color, trackColor, needleColor, showTicks, tickColor, showLabel, labelColor, (Composer) obj, RecomposeScopeImplKt.updateChangedFlags(changed | 1), RecomposeScopeImplKt.updateChangedFlags(changed1), defaults); return Unit.INSTANCE;
        }
    }
}
