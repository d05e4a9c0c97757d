/*
 * Restart lambda for TrafficAmount that calls it again with the stored int and long, using
 * secondValue as the changed flags.
 */
package ru.welbezo.app.ui;

import androidx.compose.runtime.RecomposeScopeImplKt;
import kotlin.Unit;

import androidx.compose.runtime.Composer;

import kotlin.jvm.functions.Function2;

public final class TrafficScreenComposable implements Function2 {
    public final int firstValue;
    public final long longValue;

    /**
     * Only this value feeds updateChangedFlags, after bit 0 is set, e.g. 4 becomes 5 before the
     * call.
     */
    public final int secondValue;

    public TrafficScreenComposable(int firstValue, int secondValue, long longValue) {
        this.firstValue = firstValue;
        this.longValue = longValue;
        this.secondValue = secondValue;
    }

    @Override
    public final Object invoke(Object composer, Object flags) {
        TrafficScreenKt.TrafficAmount(firstValue, longValue, (Composer) composer, RecomposeScopeImplKt.updateChangedFlags(secondValue | 1));
        return Unit.INSTANCE;
    }
}
