/*
 * Restart lambda for three small GameScreenKt composables: invoke calls GameCard, TabScroll or
 * ErrorLine again with the stored argument, and its second parameter is never read.
 */
package ru.welbezo.app.ui;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

/**
 * The type of arg depends on kind: Function3 for kinds 0 and 1, and String otherwise. A mismatch
 * throws only when invoke runs.
 */
public final class GameScreenBlockComposable implements Function2<Object, Object, Object> {
    public final Object arg;
    public final int changed;
    public final int kind;

    /**
     * The parameter order differs from the field order: changed comes first and kind second, so
     * swapping the two ints silently selects a different composable.
     */
    public GameScreenBlockComposable(int changed, int kind, Object arg) {
        this.kind = kind;
        this.arg = arg;
        this.changed = changed;
    }

    @Override
    public final Object invoke(Object composer, Object flags) {
        switch (kind) {
            // Bit 0 of changed is set before updateChangedFlags adjusts the flags for the repeated
            // call; each of the three branches does the same.
            case 0: GameScreenKt.GameCard((Function3) arg, (Composer) composer, RecomposeScopeImplKt.updateChangedFlags(changed | 1)); break;
            case 1: GameScreenKt.TabScroll((Function3) arg, (Composer) composer, RecomposeScopeImplKt.updateChangedFlags(changed | 1)); break;
            default: GameScreenKt.ErrorLine((String) arg, (Composer) composer, RecomposeScopeImplKt.updateChangedFlags(changed | 1)); break;
        }
        return Unit.INSTANCE;
    }
}
