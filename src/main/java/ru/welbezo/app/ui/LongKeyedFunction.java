package ru.welbezo.app.ui;

import O.b0_2;

import j0.d_2;

/** One-argument lambda holding a long and an object; the constructor used decides the target. */
public final class LongKeyedFunction implements b2.c_2 {
    public final int kind;
    public final long key;
    public final Object target;

    public LongKeyedFunction(long j, b0_2 obj) {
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
                return AcornConnectionControlKt$AcornConnectionControl$1$1$1.invoke$lambda$1(j, (b0_2) obj2, ((Long) obj).longValue());
            default:
                return AcornComponentsKt.AppVersionLabel$lambda$9((String) obj2, j, (d_2) obj);
        }
    }
}
