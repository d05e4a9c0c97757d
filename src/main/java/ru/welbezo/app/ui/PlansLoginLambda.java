package ru.welbezo.app.ui;

import android.content.Context;

import ru.welbezo.app.DubnaApp;

/**
 * No-argument callback for three targets. The constructors take the same values in different
 * orders but store them in the same fields, so invoke passes them on in one fixed order per kind.
 */
public final class PlansLoginLambda implements b2.a_2 {
    public final int kind;
    public final O.e0_2 stateOne;
    public final O.e0_2 stateTwo;
    public final O.e0_2 stateThree;
    public final O.e0_2 stateFour;
    public final O.e0_2 stateFive;
    /**
     * Holds an O.e0_2 for kinds 0 and 1 and a Context for kind 2. The cast in invoke relies on
     * this pairing.
     */
    public final Object contextOrState;
    public final DubnaApp app;
    public final b2.a_2 action;
    public final m2.x_2 store;

    /**
     * Kind 1, leading to submitLogin. store is stored sixth and passed sixth.
     */
    public PlansLoginLambda(O.e0_2 stateOne, O.e0_2 stateTwo, O.e0_2 stateThree, O.e0_2 stateFour, O.e0_2 stateFive, m2.x_2 store, O.e0_2 contextOrState, DubnaApp app, b2.a_2 action) {
        this.kind = 1;
        this.stateOne = stateOne;
        this.stateTwo = stateTwo;
        this.stateThree = stateThree;
        this.stateFour = stateFour;
        this.stateFive = stateFive;
        this.store = store;
        this.contextOrState = contextOrState;
        this.app = app;
        this.action = action;
    }

    /**
     * Kind 0, leading to confirmLogin. store comes third in this parameter list but still goes
     * sixth to the target.
     */
    public PlansLoginLambda(O.e0_2 stateOne, O.e0_2 stateTwo, m2.x_2 store, O.e0_2 stateThree, DubnaApp app, b2.a_2 action, O.e0_2 stateFour, O.e0_2 stateFive, O.e0_2 contextOrState) {
        this.kind = 0;
        this.stateOne = stateOne;
        this.stateTwo = stateTwo;
        this.store = store;
        this.stateThree = stateThree;
        this.app = app;
        this.action = action;
        this.stateFour = stateFour;
        this.stateFive = stateFive;
        this.contextOrState = contextOrState;
    }

    /**
     * Kind 2, leading to startPurchase, which takes store first and the Context second to last.
     */
    public PlansLoginLambda(m2.x_2 store, O.e0_2 stateOne, O.e0_2 stateTwo, O.e0_2 stateThree, O.e0_2 stateFour, O.e0_2 stateFive, DubnaApp app, Context context, b2.a_2 action) {
        this.kind = 2;
        this.store = store;
        this.stateOne = stateOne;
        this.stateTwo = stateTwo;
        this.stateThree = stateThree;
        this.stateFour = stateFour;
        this.stateFive = stateFive;
        this.app = app;
        this.contextOrState = context;
        this.action = action;
    }

    @Override
    public Object invoke() {
        switch (this.kind) {
            case 0:
                return LoginScreenKt$LoginScreen$2.confirmLogin(
                    this.stateOne,
                    this.stateTwo,
                    this.stateThree,
                    this.stateFour,
                    this.stateFive,
                    this.store,
                    (O.e0_2) this.contextOrState,
                    this.app,
                    this.action
                );
            case 1:
                return LoginScreenKt$LoginScreen$2.submitLogin(
                    this.stateOne,
                    this.stateTwo,
                    this.stateThree,
                    this.stateFour,
                    this.stateFive,
                    this.store,
                    (O.e0_2) this.contextOrState,
                    this.app,
                    this.action
                );
            default:
                return PlansScreenKt.startPurchase(
                    this.store,
                    this.stateOne,
                    this.stateTwo,
                    this.stateThree,
                    this.stateFour,
                    this.stateFive,
                    this.app,
                    (Context) this.contextOrState,
                    this.action
                );
        }
    }
}
