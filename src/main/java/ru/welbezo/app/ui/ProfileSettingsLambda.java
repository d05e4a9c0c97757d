package ru.welbezo.app.ui;

import ru.welbezo.app.DubnaApp;

/**
 * Kind 0 calls clearSessionAndLogOut. Any other value calls launchPlansOpen with the same three
 * arguments.
 */
public final class ProfileSettingsLambda implements b2.a_2 {
    public final int kind;
    public final r2.c_2 session;
    public final DubnaApp app;
    public final b2.a_2 action;

    public ProfileSettingsLambda(r2.c_2 session, DubnaApp app, b2.a_2 action, int kind) {
        this.kind = kind;
        this.session = session;
        this.app = app;
        this.action = action;
    }

    @Override
    public Object invoke() {
        switch (this.kind) {
            case 0:
                return ProfileScreenKt.clearSessionAndLogOut(this.session, this.app, this.action);
            default:
                return SettingsScreenKt.launchPlansOpen(this.session, this.app, this.action);
        }
    }
}
