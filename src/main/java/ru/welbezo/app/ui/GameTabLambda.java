/*
 * No-argument action that hands a stored coroutine scope, app and three state holders to one of
 * two game-card handlers, then returns Unit.
 */
package ru.welbezo.app.ui;

import androidx.compose.runtime.MutableState;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import kotlinx.coroutines.CoroutineScope;

import ru.welbezo.app.DubnaApp;

/**
 * One action class serves two tabs, and kind picks which one. Both tabs get the same scope, app and
 * three state holders.
 */
public final class GameTabLambda implements Function0<Object> {
    public final int kind;
    public final CoroutineScope scope;
    public final DubnaApp app;
    public final MutableState pending;
    public final MutableState status;
    public final MutableState result;

    public GameTabLambda(CoroutineScope scope, DubnaApp app, MutableState pending, MutableState status, MutableState result, int kind) {
        this.kind = kind;
        this.scope = scope;
        this.app = app;
        this.pending = pending;
        this.status = status;
        this.result = result;
    }

    @Override
    public final Object invoke() {
        // Only kind 0 reaches launchPrestige; every other value, not just 1, falls to launchClaim,
        // so a mistyped kind runs the season claim.
        switch (this.kind) {
            case 0:
                OverviewTabGameCardKt.launchPrestige(this.scope, this.app, this.pending, this.status, this.result);
                break;
            default:
                SeasonCardContent.Companion.launchClaim(this.scope, this.app, this.pending, this.status, this.result);
        }
        // The handlers' own results are not passed back; the action always yields Unit.
        return Unit.INSTANCE;
    }
}
