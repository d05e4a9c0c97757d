package ru.welbezo.app.ui;

import ru.welbezo.app.DubnaApp;

public final class GameTabAction implements b2.a_2 {
    public final m2.x_2 client;
    public final DubnaApp app;
    public final O.e0_2 state;
    public final int kind;

    public GameTabAction(m2.x_2 client, DubnaApp app, O.e0_2 state, int kind) {
        this.kind = kind;
        this.client = client;
        this.app = app;
        this.state = state;
    }

    /**
     * Kind 0 starts the overview job and every other kind launches the shop exchange. Both use the
     * same client, app and state.
     */
    @Override
    public final Object invoke() {
        switch (kind) {
            case 0: return GameScreenKt$OverviewTab$2.launchOverviewJob(client, app, state);
            default: return GameScreenKt$ShopTab$2$1.launchExchange(client, app, state);
        }
    }
}
