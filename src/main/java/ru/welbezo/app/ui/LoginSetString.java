/*
 * Text-change callback that writes the new string to its state and, when built with an error
 * state, clears that error.
 */
package ru.welbezo.app.ui;

import androidx.compose.runtime.MutableState;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

public final class LoginSetString implements Function1<Object, Unit> {
    final MutableState state;
    private MutableState error;

    public LoginSetString(MutableState text) {
        state = text;
    }

    public LoginSetString(MutableState text, MutableState errorState) {
        this(text);
        error = errorState;
    }

    @Override
    public Unit invoke(Object value) {
        // A non-String argument throws ClassCastException here; null passes the cast and is
        // stored.
        return invoke((String) value);
    }

    public final Unit invoke(String value) {
        state.setValue(value);
        MutableState errorState = error;
        if (errorState != null) {
            errorState.setValue(null);
        }
        return Unit.INSTANCE;
    }
}
