/*
 * Wraps one of two callbacks as a Function1, and the constructor used fixes which one. The (long,
 * MutableFloatState) form writes a scaled difference into the state. The (String, long) form draws
 * a version label. The key never changes after construction.
 */
package ru.welbezo.app.ui;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

import androidx.compose.runtime.MutableFloatState;

import androidx.compose.ui.graphics.drawscope.DrawScope;

/** One-argument lambda holding a long and an object; the constructor used decides the target. */
public final class LongKeyedFunction implements Function1 {
    public final int kind;
    public final long key;
    public final Object target;

    public LongKeyedFunction(long key, MutableFloatState target) {
        this.kind = 0;
        this.key = key;
        this.target = target;
    }

    public LongKeyedFunction(String target, long key) {
        this.kind = 1;
        this.target = target;
        this.key = key;
    }

    @Override
    public final Object invoke(Object input) {
        switch (this.kind) {
            // Subtracts in long arithmetic, then divides as a float by one billion: input
            // 3_500_000_000 with key 1_000_000_000 stores 2.5. A null or non-Long input throws.
            case 0:
                ((MutableFloatState) target).setFloatValue((((Long) input).longValue() - key) / 1_000_000_000f); return Unit.INSTANCE;
            // Casts the input to DrawScope and returns the helper's result unchanged.
            default:
                return AcornComponentsKt.drawAppVersionLabel((String) target, key, (DrawScope) input);
        }
    }
}
