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

    public LongKeyedFunction(long j, MutableFloatState obj) {
        this.kind = 0;
        this.key = j;
        this.target = obj;
    }

    public LongKeyedFunction(String str, long j) {
        this.kind = 1;
        this.target = str;
        this.key = j;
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
                return AcornComponentsKt.drawAppVersionLabel((String) obj2, j, (DrawScope) obj);
        }
    }
}
