/*
 * Click action that dispatches by kind: 0 launches a card upgrade, 1 a quest claim and 2 a shop
 * purchase through their helpers, 3 does nothing, and any other kind starts openThread in a
 * coroutine. Apart from kind 3, every branch receives scope, app, the typed arg, state and extra
 * cast to MutableState.
 */
package ru.welbezo.app.ui;

import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

import androidx.compose.runtime.MutableState;
import kotlin.jvm.functions.Function0;
import kotlinx.coroutines.CoroutineScope;

import android.content.Context;

import org.json.JSONObject;

import ru.welbezo.app.DubnaApp;

/**
 * Kind selects the action and fixes the runtime types of scope, arg and extra. Each constructor
 * must set them to match its case, or invoke throws ClassCastException.
 */
public final class ScreenActionLambda implements Function0 {
    public final Object arg;
    public final CoroutineScope scope;
    public final MutableState state;
    public final DubnaApp app;
    /**
     * Holds a MutableState for every kind except 3, where the second constructor stores a Context
     * that invoke never reads.
     */
    public final Object extra;
    public final int kind;

    /**
     * General constructor for kinds 0 to 2; arg must match the kind, e.g. kind 0 needs a CardRow,
     * 1 a JSONObject and 2 a ShopRow.
     */
    public ScreenActionLambda(CoroutineScope scope, DubnaApp app, Object arg, MutableState state, MutableState extra, int kind) {
        this.kind = kind;
        this.scope = scope;
        this.app = app;
        this.arg = arg;
        this.state = state;
        this.extra = extra;
    }

    /**
     * Fixes kind 3, so invoke returns at once and none of the stored values are used.
     */
    public ScreenActionLambda(String arg, CoroutineScope scope, MutableState state, DubnaApp app, Context context) {
        this.kind = 3;
        this.arg = arg;
        this.scope = scope;
        this.state = state;
        this.app = app;
        this.extra = context;
    }

    /**
     * Always kind 4. invoke launches openThread in scope.
     */
    public ScreenActionLambda(CoroutineScope scope, ThreadRow arg, MutableState state, DubnaApp app, MutableState extra) {
        this.kind = 4;
        this.scope = scope;
        this.arg = arg;
        this.state = state;
        this.app = app;
        this.extra = extra;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0: CardsTabGameCardKt.launchUpgrade(scope, app, (CardRow) arg, state, (MutableState) extra); return Unit.INSTANCE;
            case 1: QuestCard.Companion.launchClaimQuest(scope, app, (JSONObject) arg, state, (MutableState) extra); return Unit.INSTANCE;
            case 2: ShopItemCard.launchPurchase(scope, app, (ShopRow) arg, state, (MutableState) extra); return Unit.INSTANCE;
            case 3: return Unit.INSTANCE;
            // launch merges the empty context into scope's own and starts at once under DEFAULT,
            // so invoke returns before openThread finishes; the lambda ignores its receiver and
            // hands its continuation to openThread.
            default: BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (s, c) -> SupportScreenKt.openThread(state, app, (MutableState) extra, (ThreadRow) arg, c)); return Unit.INSTANCE;
        }
    }
}
