package ru.welbezo.app.ui;

import androidx.compose.runtime.MutableState;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlinx.coroutines.CoroutineScope;

import ru.welbezo.app.DubnaApp;

public final class GameTabAction implements Function0<Object> {
    public final CoroutineScope scope;
    public final DubnaApp app;
    public final MutableState state;
    public final int kind;

    public GameTabAction(CoroutineScope scope, DubnaApp app, MutableState state, int kind) {
        this.kind = kind;
        this.scope = scope;
        this.app = app;
        this.state = state;
    }

    /**
     * Kind 0 starts the overview job and every other kind launches the shop exchange. Both use the
     * same scope, app and state.
     */
    @Override
    public final Object invoke() {
        switch (kind) {
            case 0: OverviewTabContent.Companion.launchTap(scope, app, state); break;
            default: ShopExchangeCardContent.Companion.launchExchange(scope, app, state); break;
        }
        return Unit.INSTANCE;
    }
}
