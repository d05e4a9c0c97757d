package ru.welbezo.app.ui;

import android.content.Context;

import d.h_2;

import ru.welbezo.app.DubnaApp;

/**
 * The field names fit kind 0 only. Kind 1 keeps an androidx.lifecycle.p_2 in context, an r2.c_2 in
 * host and an O.e0_2 in store.
 */
public final class SettingsLifecycleLambda implements b2.c_2 {
    public final int kind;
    public final Object context;
    public final Object host;
    public final Object store;
    public final O.e0_2 state;
    public final DubnaApp app;

    /**
     * Always kind 1. store and state are both O.e0_2, so swapping them here would compile
     * unnoticed.
     */
    public SettingsLifecycleLambda(
        androidx.lifecycle.p_2 context,
        r2.c_2 host,
        DubnaApp app,
        O.e0_2 state,
        O.e0_2 store
    ) {
        this.kind = 1;
        this.context = context;
        this.host = host;
        this.app = app;
        this.state = state;
        this.store = store;
    }

    /**
     * Always kind 0.
     */
    public SettingsLifecycleLambda(
        Context context,
        h_2 host,
        m2.x_2 store,
        O.e0_2 state,
        DubnaApp app
    ) {
        this.kind = 0;
        this.context = context;
        this.host = host;
        this.store = store;
        this.state = state;
        this.app = app;
    }

    @Override
    public Object invoke(Object input) {
        switch (this.kind) {
            case 0:
                // Kind 0 expects a Boolean input. Kind 1 instead passes its input on, cast to
                // O.I_2.
                boolean enabled = ((Boolean) input).booleanValue();
                return SettingsScreenKt$SettingsScreen$6$5.onNotificationsChanged(
                    (Context) this.context,
                    (h_2) this.host,
                    (m2.x_2) this.store,
                    this.state,
                    this.app,
                    enabled
                );
            default:
                return ExcludeAppsScreenKt.registerLifecycleObserver(
                    (androidx.lifecycle.p_2) this.context,
                    (r2.c_2) this.host,
                    this.app,
                    this.state,
                    (O.e0_2) this.store,
                    (O.I_2) input
                );
        }
    }
}
