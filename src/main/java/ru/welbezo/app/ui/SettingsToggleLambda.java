package ru.welbezo.app.ui;

import android.content.Context;

import ru.welbezo.app.DubnaApp;

/**
 * One-argument callback. Kind 0 expects a String code and kind 1 a Boolean. Any other input type
 * throws ClassCastException, and a null Boolean throws on unboxing.
 */
public final class SettingsToggleLambda implements b2.c_2 {
    public final int kind;
    public final m2.x_2 store;
    /**
     * An O.e0_2 for kind 0 and a Context for kind 1.
     */
    public final Object context;
    public final O.e0_2 stateOne;
    public final O.e0_2 stateTwo;
    public final O.e0_2 stateThree;
    public final DubnaApp app;
    public final b2.a_2 action;

    /**
     * Kind 0. The last parameter is stored in context even though it is an O.e0_2.
     */
    public SettingsToggleLambda(
        O.e0_2 stateOne,
        m2.x_2 store,
        O.e0_2 stateTwo,
        DubnaApp app,
        b2.a_2 action,
        O.e0_2 stateThree,
        O.e0_2 context
    ) {
        this.kind = 0;
        this.stateOne = stateOne;
        this.store = store;
        this.stateTwo = stateTwo;
        this.app = app;
        this.action = action;
        this.stateThree = stateThree;
        this.context = context;
    }

    public SettingsToggleLambda(
        Context context,
        m2.x_2 store,
        O.e0_2 stateOne,
        O.e0_2 stateTwo,
        O.e0_2 stateThree,
        DubnaApp app,
        b2.a_2 action
    ) {
        this.kind = 1;
        this.context = context;
        this.store = store;
        this.stateOne = stateOne;
        this.stateTwo = stateTwo;
        this.stateThree = stateThree;
        this.app = app;
        this.action = action;
    }

    @Override
    public Object invoke(Object input) {
        switch (this.kind) {
            case 0:
                String code = (String) input;
                return LoginScreenKt$LoginScreen$2.onCodeInput(
                    this.stateOne,
                    this.store,
                    this.stateTwo,
                    this.app,
                    this.action,
                    this.stateThree,
                    (O.e0_2) this.context,
                    code
                );
            default:
                // Every kind other than 0 lands here, so the input must be a Boolean.
                boolean batteryExemption = ((Boolean) input).booleanValue();
                return SettingsScreenKt$SettingsScreen$6$4.onToggleChanged(
                    (Context) this.context,
                    this.store,
                    this.stateOne,
                    this.stateTwo,
                    this.stateThree,
                    this.app,
                    this.action,
                    batteryExemption
                );
        }
    }
}
