package ru.welbezo.app.ui;

import O.e0_2;

import O1.n_2;

import b2.c_2;

public final class LoginSetString implements c_2 {
    final e0_2 state;
    /**
     * Stays null with the one-argument constructor. In that case only the value is updated.
     */
    private e0_2 error;

    public LoginSetString(e0_2 mutableState) {
        state = mutableState;
    }

    public LoginSetString(e0_2 mutableState, e0_2 other) {
        this(mutableState);
        error = other;
    }

    @Override
    public Object invoke(Object o) {
        // A value that is not a String throws ClassCastException. Null is passed through as null.
        return invoke((String) o);
    }

    public final Object invoke(String str) {
        state.setValue(str);
        e0_2 errorState = error;
        if (errorState != null) {
            // With a bound error state, every edit clears the shown error.
            errorState.setValue(null);
        }
        return n_2.a;
    }
}
