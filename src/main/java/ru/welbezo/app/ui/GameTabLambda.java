package ru.welbezo.app.ui;

import O.e0_2;

import b2.a_2;

import m2.x_2;

import ru.welbezo.app.DubnaApp;

/**
 * One action class serves two tabs, and kind picks which one. Both tabs get the same nav, app and
 * three state holders.
 */
public final class GameTabLambda implements a_2 {
    public final int kind;
    public final x_2 nav;
    public final DubnaApp app;
    public final e0_2 pending;
    public final e0_2 status;
    public final e0_2 result;

    public GameTabLambda(x_2 nav, DubnaApp app, e0_2 pending, e0_2 status, e0_2 result, int kind) {
        this.kind = kind;
        this.nav = nav;
        this.app = app;
        this.pending = pending;
        this.status = status;
        this.result = result;
    }

    @Override
    public final Object invoke() {
        int i = this.kind;
        e0_2 statusState = this.status;
        e0_2 resultState = this.result;
        // Only 0 selects the overview action. Every other value, not just 1, falls through to the
        // season action.
        switch (i) {
            case 0:
                return GameScreenKt$OverviewTab$2$2.run(this.nav, this.app, this.pending, statusState, resultState);
            default:
                return GameScreenKt$SeasonTab$2$1.run(this.nav, this.app, this.pending, statusState, resultState);
        }
    }
}
