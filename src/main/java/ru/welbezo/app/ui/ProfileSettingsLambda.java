/*
 * Starts a coroutine in the stored scope that runs clearSessionAndNotify with the app and the
 * callback, then returns Unit at once without waiting. The kind is stored, but both branches
 * launch the same call, so every kind behaves the same way.
 */
package ru.welbezo.app.ui;

import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

import kotlin.jvm.functions.Function0;
import kotlinx.coroutines.CoroutineScope;

import ru.welbezo.app.DubnaApp;

public final class ProfileSettingsLambda implements Function0 {
    public final int kind;
    public final CoroutineScope scope;
    public final DubnaApp app;
    public final Function0 action;

    public ProfileSettingsLambda(CoroutineScope scope, DubnaApp app, Function0 action, int kind) {
        this.kind = kind;
        this.scope = scope;
        this.app = app;
        this.action = action;
    }

    @Override
    public Object invoke() {
        switch (this.kind) {
            case 0:
                // EmptyCoroutineContext leaves the scope's own context in place, and
                // CoroutineStart.DEFAULT schedules the work right away. clearSessionAndNotify
                // therefore finishes after invoke has returned.
                BuildersKt.launch(this.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (s, c) -> SettingsLogoutKt.clearSessionAndNotify(this.app, this.action, c)); return Unit.INSTANCE;
            default:
                BuildersKt.launch(this.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (s, c) -> SettingsLogoutKt.clearSessionAndNotify(this.app, this.action, c)); return Unit.INSTANCE;
        }
    }
}
