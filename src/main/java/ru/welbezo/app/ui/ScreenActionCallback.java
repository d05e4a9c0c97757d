package ru.welbezo.app.ui;

import android.content.Context;

import O.I_2;
import O.e0_2;

import b2.a_2;

import ru.welbezo.app.DubnaApp;

/**
 * Обратный вызов экрана исключений (kind 0) и экрана настроек (kind 1).
 */
public final class ScreenActionCallback implements b2.c_2 {
    public final int kind;
    public final Object target;
    public final DubnaApp app;
    public final Context context;
    public final e0_2 state;

    /**
     * This constructor gives kind 0, so invoke expects its argument as O.I_2.
     */
    public ScreenActionCallback(DubnaApp app, Context context, a_2 function0, e0_2 mutableBooleanState) {
        this.kind = 0;
        this.app = app;
        this.context = context;
        this.target = function0;
        this.state = mutableBooleanState;
    }

    public ScreenActionCallback(r2.c_2 sessionState, DubnaApp dubnaApp, Context context, e0_2 mutableBooleanState) {
        this.kind = 1;
        this.target = sessionState;
        this.app = dubnaApp;
        this.context = context;
        this.state = mutableBooleanState;
    }

    @Override
    public final Object invoke(Object $this$DisposableEffect) {
        // The constructor used picks the branch and how the argument is cast. An argument of the
        // wrong type throws ClassCastException.
        switch (this.kind) {
            case 0:
                Object classWithGuard = ExcludeAppsScreenKt.registerReconnectOnDispose(this.app, this.context, (a_2) this.target, this.state, (I_2) $this$DisposableEffect);
                return classWithGuard;
            default:
                // Kind 1 needs a Boolean. A null argument throws NullPointerException when
                // unboxed.
                final boolean z = ((Boolean) $this$DisposableEffect).booleanValue();
                return SettingsScreenKt.startVpnFlow((r2.c_2) this.target, this.app, this.context, this.state, z);
        }
    }
}
