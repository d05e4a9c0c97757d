/*
 * Click action that switches the login form mode: the error is cleared, serviceMode takes the
 * stored password flag, and the sent-code flag and code text are reset.
 */
package ru.welbezo.app.ui;

import androidx.compose.runtime.MutableState;

import kotlin.Unit;

import kotlin.jvm.functions.Function0;

public final class LoginModeClick implements Function0<Unit> {
    final MutableState serviceModeDelegate;
    final MutableState codeSentDelegate;
    final MutableState codeDelegate;
    final MutableState errorDelegate;
    final boolean password;

    public LoginModeClick(MutableState serviceMode, MutableState codeSent, MutableState code, MutableState error, boolean passwordMode) {
        serviceModeDelegate = serviceMode;
        codeSentDelegate = codeSent;
        codeDelegate = code;
        errorDelegate = error;
        password = passwordMode;
    }

    @Override
    public Unit invoke() {
        reset();
        return Unit.INSTANCE;
    }

    /**
     * All four writes happen on every call, so choosing the mode already shown still clears an
     * entered code and error.
     */
    public final void reset() {
        this.errorDelegate.setValue(null);
        this.serviceModeDelegate.setValue(this.password);
        this.codeSentDelegate.setValue(false);
        this.codeDelegate.setValue("");
    }
}
