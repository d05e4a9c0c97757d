package ru.welbezo.app.ui;

import ru.welbezo.app.DubnaApp;

/**
 * One no-argument callback that picks its target by kind. The fields keep whatever the chosen
 * constructor received, so each case casts them back to that constructor's parameter types.
 */
public final class LoginSecurityLambda implements b2.a_2 {
    public final int kind;
    public final O.e0_2 primaryState;
    public final Object secondState;
    public final Object thirdState;
    public final Object fourthState;

    /**
     * kind should be 0 or 1 here. Any other value reaches the default branch, which casts the
     * fields to r2.c_2, DubnaApp and b2.a_2 instead.
     */
    public LoginSecurityLambda(O.e0_2 primaryState, O.e0_2 secondState, O.e0_2 thirdState, O.e0_2 fourthState, int kind) {
        this.kind = kind;
        this.primaryState = primaryState;
        this.secondState = secondState;
        this.thirdState = thirdState;
        this.fourthState = fourthState;
    }

    /**
     * Always kind 2. secondState, thirdState and fourthState hold an r2.c_2, a DubnaApp and a
     * b2.a_2.
     */
    public LoginSecurityLambda(r2.c_2 secondState, DubnaApp thirdState, b2.a_2 fourthState, O.e0_2 primaryState) {
        this.kind = 2;
        this.secondState = secondState;
        this.thirdState = thirdState;
        this.fourthState = fourthState;
        this.primaryState = primaryState;
    }

    @Override
    public Object invoke() {
        switch (this.kind) {
            case 0:
                return LoginScreenKt$LoginScreen$2.clearOccupyingDevices(
                    this.primaryState,
                    (O.e0_2) this.secondState,
                    (O.e0_2) this.thirdState,
                    (O.e0_2) this.fourthState
                );
            case 1:
                return LoginScreenKt$LoginScreen$2.resetCodeEntry(
                    this.primaryState,
                    (O.e0_2) this.secondState,
                    (O.e0_2) this.thirdState,
                    (O.e0_2) this.fourthState
                );
            default:
                return SecurityScreenKt.launchSecurityAction(
                    (r2.c_2) this.secondState,
                    (DubnaApp) this.thirdState,
                    (b2.a_2) this.fourthState,
                    this.primaryState
                );
        }
    }
}
