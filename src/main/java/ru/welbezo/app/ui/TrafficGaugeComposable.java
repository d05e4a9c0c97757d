/*
 * Restart lambda for HomeTrafficGauge. Both branches of the kind switch make the same call, so
 * kind has no effect. Each call passes the stored traffic and modifier, index as the changed flags
 * with bit 0 set, and extra unchanged as the last argument.
 */
package ru.welbezo.app.ui;

import androidx.compose.runtime.RecomposeScopeImplKt;
import kotlin.Unit;

import androidx.compose.runtime.Composer;

import androidx.compose.ui.Modifier;

import kotlin.jvm.functions.Function2;

public final class TrafficGaugeComposable implements Function2 {
    public final AccountTraffic traffic;
    public final Modifier modifier;
    public final int index;
    public final int extra;
    public final int kind;

    public TrafficGaugeComposable(AccountTraffic traffic, Modifier modifier, int index, int extra, int kind) {
        this.kind = kind;
        this.traffic = traffic;
        this.modifier = modifier;
        this.index = index;
        this.extra = extra;
    }

    @Override
    public final Object invoke(Object composer, Object flags) {
        switch (kind) {
            case 0: TrafficGaugeKt.HomeTrafficGauge(traffic, modifier, (Composer) composer, RecomposeScopeImplKt.updateChangedFlags(index | 1), extra); return Unit.INSTANCE;
            default: TrafficGaugeKt.HomeTrafficGauge(traffic, modifier, (Composer) composer, RecomposeScopeImplKt.updateChangedFlags(index | 1), extra); return Unit.INSTANCE;
        }
    }
}
