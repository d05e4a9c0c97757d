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
    public final Object invoke(Object obj) {
        int i = this.kind;
        Object obj2 = this.target;
        long j = this.key;
        switch (i) {
            case 0:
                // The argument is unboxed with longValue, so passing null or a non-Long throws.
                ((MutableFloatState) obj2).setFloatValue((((Long) obj).longValue() - j) / 1_000_000_000f); return Unit.INSTANCE;
            default:
                return AcornComponentsKt.AppVersionLabel$lambda$9((String) obj2, j, (DrawScope) obj);
        }
    }
}
