/*
 * Holds two no-argument actions that share one field set. Kind 0 submits a service code through
 * submitServiceCode, and kind 1 posts a message through SupportBoard.send. The two constructors
 * take the same types in different orders and each fixes its kind, so the parameter order decides
 * the branch. Both branches read their text from a state when invoke runs, not at construction.
 */
package ru.welbezo.app.ui;

import kotlin.Unit;

import androidx.compose.runtime.MutableState;
import kotlin.jvm.functions.Function0;
import kotlinx.coroutines.CoroutineScope;

import ru.welbezo.app.DubnaApp;

public final class LoginSupportLambda implements Function0 {
    public final int kind;
    public final MutableState stateOne;
    public final MutableState stateTwo;
    public final CoroutineScope scope;
    public final MutableState stateThree;
    public final DubnaApp app;
    public final Function0 action;
    public final MutableState stateFour;

    public LoginSupportLambda(MutableState stateOne, CoroutineScope scope, MutableState stateTwo, DubnaApp app, Function0 action, MutableState stateThree, MutableState stateFour) {
        this.kind = 0;
        this.stateOne = stateOne;
        this.scope = scope;
        this.stateTwo = stateTwo;
        this.app = app;
        this.action = action;
        this.stateThree = stateThree;
        this.stateFour = stateFour;
    }

    /**
     * Kind 1: scope receives a CoroutineScope. Compared with kind
     * 0, scope and stateOne trade places, as do action and stateThree.
     */
    public LoginSupportLambda(CoroutineScope scope, MutableState stateOne, MutableState stateTwo, DubnaApp app, MutableState stateThree, Function0 action, MutableState stateFour) {
        this.kind = 1;
        this.scope = scope;
        this.stateOne = stateOne;
        this.stateTwo = stateTwo;
        this.app = app;
        this.stateThree = stateThree;
        this.action = action;
        this.stateFour = stateFour;
    }

    @Override
    public Object invoke() {
        switch (this.kind) {
            case 0:
                // The code is read from stateFour when invoke runs, so the latest text is
                // submitted. A null value passes the String cast and is passed on as null, while a
                // value of any other type throws ClassCastException.
                LoginScreenContentKt.submitServiceCode(
                    this.scope,
                    this.stateOne,
                    this.app,
                    this.action,
                    this.stateTwo,
                    this.stateThree,
                    (String) this.stateFour.getValue()
                );
                return Unit.INSTANCE;
            default:
                // Kind 1 passes only the app and the current stateTwo value, then returns Unit
                // once send comes back.
                SupportBoard.send(
                    this.app,
                    (String) this.stateTwo.getValue()
                );
                return Unit.INSTANCE;
        }
    }
}
