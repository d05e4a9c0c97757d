/*
 * Function1 callback whose behaviour depends on kind, which is fixed by the constructor that ran.
 * For kind 0 it registers an onDispose handler: if state holds true, the handler asks VpnConnector
 * to reconnect a running tunnel, passing the app, the context and target as the session-expired
 * callback. For kind 1 it does nothing and returns Unit.
 */
package ru.welbezo.app.ui;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.CoroutineScope;

import android.content.Context;

import androidx.compose.runtime.DisposableEffectScope;
import androidx.compose.runtime.MutableState;

import kotlin.jvm.functions.Function0;

import ru.welbezo.app.DubnaApp;
import ru.welbezo.app.vpn.VpnConnector;

/**
 * Обратный вызов экрана исключений (kind 0) и экрана настроек (kind 1).
 */
public final class ScreenActionCallback implements Function1 {
    public final int kind;
    public final Object target;
    public final DubnaApp app;
    public final Context context;
    public final MutableState state;

    /**
     * This constructor gives kind 0, so invoke expects its argument as DisposableEffectScope.
     */
    public ScreenActionCallback(DubnaApp app, Context context, Function0 onSessionExpired, MutableState dirty) {
        this.kind = 0;
        this.app = app;
        this.context = context;
        this.target = onSessionExpired;
        this.state = dirty;
    }

    public ScreenActionCallback(CoroutineScope scope, DubnaApp app, Context context, MutableState state) {
        this.kind = 1;
        this.target = scope;
        this.app = app;
        this.context = context;
        this.state = state;
    }

    @Override
    public final Object invoke(Object input) {
        switch (this.kind) {
            case 0:
                return ((DisposableEffectScope) input).onDispose(() -> {
                    // state must hold a Boolean, since the value is unboxed and a null would
                    // throw. The check runs at dispose time, so it reads the latest value.
                    if ((Boolean) this.state.getValue()) VpnConnector.INSTANCE.reconnectIfUp(this.app, this.context, (Function0) this.target);
                    return Unit.INSTANCE;
                });
            default:
                return Unit.INSTANCE;
        }
    }
}
