/*
 * Holds three no-argument actions under one broad field set, with each constructor fixing its
 * kind. Kinds 0 and 1 both call requestCodeFromField with the same argument order, so they differ
 * only in how their constructors lay out the parameters. Kind 2 captures a Context instead of a
 * state. All ten fields are final, so each constructor must assign every one of them.
 */
package ru.welbezo.app.ui;

import androidx.compose.runtime.MutableState;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlinx.coroutines.CoroutineScope;

import android.content.Context;

import ru.welbezo.app.DubnaApp;

public final class PlansLoginLambda implements Function0 {
    public final int kind;
    public final MutableState stateOne;
    public final MutableState stateTwo;
    public final MutableState stateThree;
    public final MutableState stateFour;
    public final MutableState stateFive;
    /**
     * Holds a MutableState for kinds 0 and 1 and a Context for kind 2. The cast in invoke relies on
     * this pairing.
     */
    public final Object contextOrState;
    public final DubnaApp app;
    public final Function0 action;
    public final CoroutineScope scope;

    /**
     * Kind 1, leading to requestCodeFromField (LoginScreen.kt). scope is stored sixth and passed sixth.
     */
    public PlansLoginLambda(MutableState stateOne, MutableState stateTwo, MutableState stateThree, MutableState stateFour, MutableState stateFive, CoroutineScope scope, MutableState contextOrState, DubnaApp app, Function0 action) {
        this.kind = 1;
        this.stateOne = stateOne;
        this.stateTwo = stateTwo;
        this.stateThree = stateThree;
        this.stateFour = stateFour;
        this.stateFive = stateFive;
        this.scope = scope;
        this.contextOrState = contextOrState;
        this.app = app;
        this.action = action;
    }

    /**
     * Kind 0, also leading to requestCodeFromField. scope comes third in this parameter list but still goes
     * sixth to the target.
     */
    public PlansLoginLambda(MutableState stateOne, MutableState stateTwo, CoroutineScope scope, MutableState stateThree, DubnaApp app, Function0 action, MutableState stateFour, MutableState stateFive, MutableState contextOrState) {
        // Traced through, arguments (a, b, scope, c, app, action, d, e, f) reach
        // requestCodeFromField as (a, b, c, d, e, scope, f, app, action). So c moves up to third
        // place, and d, e and f shift ahead of the scope.
        this.kind = 0;
        this.stateOne = stateOne;
        this.stateTwo = stateTwo;
        this.scope = scope;
        this.stateThree = stateThree;
        this.app = app;
        this.action = action;
        this.stateFour = stateFour;
        this.stateFive = stateFive;
        this.contextOrState = contextOrState;
    }

    /**
     * Kind 2, the plan purchase: its Kotlin body is the local buy() in PlansScreen, so invoke does nothing.
     */
    public PlansLoginLambda(CoroutineScope scope, MutableState stateOne, MutableState stateTwo, MutableState stateThree, MutableState stateFour, MutableState stateFive, DubnaApp app, Context context, Function0 action) {
        // The Context lands in contextOrState, where the MutableState casts in cases 0 and 1 would
        // reject it. Kind 2 never reaches those casts because invoke routes it to the default
        // branch.
        this.kind = 2;
        this.scope = scope;
        this.stateOne = stateOne;
        this.stateTwo = stateTwo;
        this.stateThree = stateThree;
        this.stateFour = stateFour;
        this.stateFive = stateFive;
        this.app = app;
        this.contextOrState = context;
        this.action = action;
    }

    @Override
    public Object invoke() {
        switch (this.kind) {
            case 0:
                // Cases 0 and 1 pass identical arguments, so an edit to one call has to be
                // repeated in the other to keep the two kinds equivalent.
                LoginScreenKt.requestCodeFromField(
                    this.stateOne,
                    this.stateTwo,
                    this.stateThree,
                    this.stateFour,
                    this.stateFive,
                    this.scope,
                    (MutableState) this.contextOrState,
                    this.app,
                    this.action
                ); return Unit.INSTANCE;
            case 1:
                LoginScreenKt.requestCodeFromField(
                    this.stateOne,
                    this.stateTwo,
                    this.stateThree,
                    this.stateFour,
                    this.stateFive,
                    this.scope,
                    (MutableState) this.contextOrState,
                    this.app,
                    this.action
                ); return Unit.INSTANCE;
            // Every kind other than 0 and 1, not only 2, returns Unit here without reading a
            // field.
            default:
                return Unit.INSTANCE;
        }
    }
}
