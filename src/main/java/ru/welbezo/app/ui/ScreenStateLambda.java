/*
 * Applies one fixed update to a single MutableState, chosen by kind. Kind 0 and every value
 * outside 1 to 8 flip a Boolean, and kinds 2 to 4 add one to an Integer. Kinds 1, 5 and 8 write
 * false, kind 6 writes null and kind 7 writes true.
 */
package ru.welbezo.app.ui;

import kotlin.Unit;

import androidx.compose.runtime.MutableState;
import kotlin.jvm.functions.Function0;

public final class ScreenStateLambda implements Function0 {
    public final int kind;
    public final MutableState state;

    public ScreenStateLambda(MutableState value, int kind) {
        this.kind = kind;
        this.state = value;
    }

    @Override
    public Object invoke() {
        switch (this.kind) {
            case 0:
                // Flipping unboxes the current value, so a state that holds null throws
                // NullPointerException instead of toggling.
                this.state.setValue(!(Boolean) this.state.getValue()); return Unit.INSTANCE;
            case 1:
                this.state.setValue(false); return Unit.INSTANCE;
            case 2:
                // Adds one to the boxed value, so 3 becomes 4, and Integer.MAX_VALUE wraps around
                // to Integer.MIN_VALUE.
                this.state.setValue((Integer) this.state.getValue() + 1); return Unit.INSTANCE;
            case 3:
                this.state.setValue((Integer) this.state.getValue() + 1); return Unit.INSTANCE;
            case 4:
                this.state.setValue((Integer) this.state.getValue() + 1); return Unit.INSTANCE;
            case 5:
                this.state.setValue(false); return Unit.INSTANCE;
            case 6:
                this.state.setValue(null); return Unit.INSTANCE;
            case 7:
                this.state.setValue(true); return Unit.INSTANCE;
            case 8:
                this.state.setValue(false); return Unit.INSTANCE;
            default:
                this.state.setValue(!(Boolean) this.state.getValue()); return Unit.INSTANCE;
        }
    }
}
