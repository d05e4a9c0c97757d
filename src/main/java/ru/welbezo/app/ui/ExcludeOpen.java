/*
 * Click action that writes the screen number given at construction into the mode state, replacing
 * whatever screen it held.
 */
package ru.welbezo.app.ui;

import androidx.compose.runtime.MutableState;
import kotlin.jvm.functions.Function0;
import kotlin.Unit;

public final class ExcludeOpen implements Function0<Unit> {
    private final MutableState mode;
    private final int next;

    public ExcludeOpen(MutableState mode, int next) {
        this.mode = mode;
        this.next = next;
    }

    @Override
    public Unit invoke() {
        mode.setValue(next);
        return Unit.INSTANCE;
    }
}
