/*
 * Handles a Boolean toggle by writing it to the state at once, then launching a coroutine in the
 * stored scope that passes it to the session's setAutoConnect.
 */
package ru.welbezo.app.ui;

import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

import androidx.compose.runtime.MutableState;
import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.CoroutineScope;

import ru.welbezo.app.DubnaApp;

public final class SettingsSwitchLambda implements Function1 {
    public final CoroutineScope scope;
    public final MutableState state;
    public final DubnaApp app;

    public SettingsSwitchLambda(CoroutineScope scope, DubnaApp app, MutableState state) {
        this.scope = scope;
        this.state = state;
        this.app = app;
    }

    @Override
    public Object invoke(Object input) {
        boolean enabled = ((Boolean) input).booleanValue();
        // The state is written before the launch, so it shows the new value before setAutoConnect
        // completes, and nothing here reverts it afterwards. A null input throws at unboxing,
        // before any write.
        this.state.setValue(enabled);
        BuildersKt.launch(this.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (s, c) -> this.app.getSession().setAutoConnect(
            enabled,
            c
        ));
        return Unit.INSTANCE;
    }
}
