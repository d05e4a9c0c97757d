/*
 * Back handler for a screen stack of depth one: at screen 0 it calls leave, on any other screen it
 * returns to 0.
 */
package ru.welbezo.app.ui;

import androidx.compose.runtime.MutableState;
import kotlin.jvm.functions.Function0;
import kotlin.Unit;

public final class ExcludeBack implements Function0 {
    private final Function0 leave;
    private final MutableState mode;

    public ExcludeBack(MutableState mode, Function0 leave) {
        this.mode = mode;
        this.leave = leave;
    }

    @Override
    public Object invoke() {
        Object mode = this.mode.getValue();
        // A null or non-Integer mode counts as screen 0, so back then leaves.
        int screen = mode instanceof Integer ? ((Integer) mode).intValue() : 0;
        if (screen == 0) {
            leave.invoke();
        } else {
            this.mode.setValue(0);
        }
        return Unit.INSTANCE;
    }
}
