package ru.welbezo.app.ui;

import ru.welbezo.app.DubnaApp;

/**
 * Two no-argument targets sharing one set of fields. Each constructor fixes the kind.
 */
public final class LoginSupportLambda implements b2.a_2 {
    public final int kind;
    public final O.e0_2 stateOne;
    public final O.e0_2 stateTwo;
    public final m2.x_2 store;
    public final O.e0_2 stateThree;
    public final DubnaApp app;
    public final b2.a_2 action;
    public final O.e0_2 stateFour;

    public LoginSupportLambda(O.e0_2 stateOne, m2.x_2 store, O.e0_2 stateTwo, DubnaApp app, b2.a_2 action, O.e0_2 stateThree, O.e0_2 stateFour) {
        this.kind = 0;
        this.stateOne = stateOne;
        this.store = store;
        this.stateTwo = stateTwo;
        this.app = app;
        this.action = action;
        this.stateThree = stateThree;
        this.stateFour = stateFour;
    }

    /**
     * Kind 1: store receives an r2.c_2, and the default branch casts it back. Compared with kind
     * 0, store and stateOne trade places, as do action and stateThree.
     */
    public LoginSupportLambda(r2.c_2 store, O.e0_2 stateOne, O.e0_2 stateTwo, DubnaApp app, O.e0_2 stateThree, b2.a_2 action, O.e0_2 stateFour) {
        this.kind = 1;
        this.store = store;
        this.stateOne = stateOne;
        this.stateTwo = stateTwo;
        this.app = app;
        this.stateThree = stateThree;
        this.action = action;
        this.stateFour = stateFour;
    }

    @Override
    public Object invoke() {
        switch (this.kind) {
            case 0:
                return LoginScreenKt$LoginScreen$2.submitServiceCodeAction(
                    this.stateOne,
                    this.store,
                    this.stateTwo,
                    this.app,
                    this.action,
                    this.stateThree,
                    this.stateFour
                );
            default:
                return SupportScreenKt.launchCreateThread(
                    (r2.c_2) this.store,
                    this.stateOne,
                    this.stateTwo,
                    this.app,
                    this.stateThree,
                    this.action,
                    this.stateFour
                );
        }
    }
}
