package ru.welbezo.app.ui;

import ru.welbezo.app.DubnaApp;

/**
 * Single-target switch callback. input must be a non-null Boolean, or unboxing fails.
 */
public final class SettingsSwitchLambda implements b2.c_2 {
    public final m2.x_2 store;
    public final O.e0_2 state;
    public final DubnaApp app;

    /**
     * The target takes state before app, unlike this constructor.
     */
    public SettingsSwitchLambda(m2.x_2 store, DubnaApp app, O.e0_2 state) {
        this.store = store;
        this.state = state;
        this.app = app;
    }

    @Override
    public Object invoke(Object input) {
        boolean enabled = ((Boolean) input).booleanValue();
        return SettingsScreenKt$SettingsScreen$6$4.onAutoConnectChanged(
            this.store,
            this.state,
            this.app,
            enabled
        );
    }
}
