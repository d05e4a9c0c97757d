/*
 * Writes its single argument into the stored MutableState: kind 1 unboxes a Boolean, and every
 * other kind casts the argument to String.
 */
package ru.welbezo.app.ui;

import kotlin.Unit;

import androidx.compose.runtime.MutableState;
import kotlin.jvm.functions.Function1;

public final class StringActionLambda implements Function1 {
    public final int kind;
    public final MutableState state;

    public StringActionLambda(MutableState value, int kind) {
        this.kind = kind;
        this.state = value;
    }

    @Override
    public Object invoke(Object value) {
        switch (this.kind) {
            case 0:
                // A null argument passes the String cast and is stored as null, whereas kind 1
                // throws NullPointerException on null. An argument of the wrong type throws
                // ClassCastException.
                this.state.setValue((String) value); return Unit.INSTANCE;
            case 1:
                this.state.setValue(((Boolean) value).booleanValue()); return Unit.INSTANCE;
            case 2:
                this.state.setValue((String) value); return Unit.INSTANCE;
            case 3:
                this.state.setValue((String) value); return Unit.INSTANCE;
            case 4:
                this.state.setValue((String) value); return Unit.INSTANCE;
            default:
                this.state.setValue((String) value); return Unit.INSTANCE;
        }
    }
}
