package ru.welbezo.app.ui;

import O.e0_2;

import O1.n_2;

import b2.a_2;

/**
 * Every click resets the form for the chosen mode. The error is cleared, code-sent becomes false
 * and the code is emptied, so nothing carries over from the previous mode.
 */
public final class LoginModeClick implements a_2 {
    final e0_2 serviceModeDelegate;
    final e0_2 codeSentDelegate;
    final e0_2 codeDelegate;
    final e0_2 errorDelegate;
    final boolean password;

    public LoginModeClick(e0_2 mutableState, e0_2 mutableState2, e0_2 mutableState3, e0_2 mutableState4, boolean passwordMode) {
        serviceModeDelegate = mutableState;
        codeSentDelegate = mutableState2;
        codeDelegate = mutableState3;
        errorDelegate = mutableState4;
        password = passwordMode;
    }

    @Override
    public Object invoke() {
        reset();
        return n_2.a;
    }

    public final void reset() {
        LoginScreenKt.LoginScreen$lambda$8(this.errorDelegate, null);
        LoginScreenKt.LoginScreen$lambda$14(this.serviceModeDelegate, this.password);
        LoginScreenKt.LoginScreen$lambda$11(this.codeSentDelegate, false);
        LoginScreenKt.LoginScreen$lambda$5(this.codeDelegate, "");
    }
}
