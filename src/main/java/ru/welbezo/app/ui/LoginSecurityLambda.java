/*
 * Bundles three no-argument actions: two reset groups of Compose state to fixed values, and one
 * starts a logout coroutine. The slots after primaryState are typed Object so they can hold either
 * MutableState values or a scope, an app and a callback. invoke casts them according to kind, so a
 * mismatch throws ClassCastException only at invoke time.
 */
package ru.welbezo.app.ui;

import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

import androidx.compose.runtime.MutableState;
import kotlin.jvm.functions.Function0;
import kotlinx.coroutines.CoroutineScope;

import kotlin.collections.CollectionsKt;

import ru.welbezo.app.DubnaApp;

public final class LoginSecurityLambda implements Function0 {
    public final int kind;
    public final MutableState primaryState;
    public final Object secondState;
    public final Object thirdState;
    public final Object fourthState;

    /**
     * kind should be 0 or 1 here. Any other value reaches the default branch, which casts the
     * fields to CoroutineScope, DubnaApp and Function0 instead.
     */
    public LoginSecurityLambda(MutableState primaryState, MutableState secondState, MutableState thirdState, MutableState fourthState, int kind) {
        this.kind = kind;
        this.primaryState = primaryState;
        this.secondState = secondState;
        this.thirdState = thirdState;
        this.fourthState = fourthState;
    }

    /**
     * Always kind 2. secondState, thirdState and fourthState hold a CoroutineScope, a DubnaApp and a
     * Function0.
     */
    public LoginSecurityLambda(CoroutineScope secondState, DubnaApp thirdState, Function0 fourthState, MutableState primaryState) {
        this.kind = 2;
        this.secondState = secondState;
        this.thirdState = thirdState;
        this.fourthState = fourthState;
        this.primaryState = primaryState;
    }

    @Override
    public Object invoke() {
        switch (this.kind) {
            case 0:
                // Kind 0 writes an empty list, null, false and null to the four states, in field
                // order.
                this.primaryState.setValue(CollectionsKt.emptyList());
                ((MutableState) this.secondState).setValue(null);
                ((MutableState) this.thirdState).setValue(false);
                ((MutableState) this.fourthState).setValue(null);
                return Unit.INSTANCE;
            case 1:
                // Kind 1 writes false, false, null and an empty string, so the fourth state ends
                // up holding "" rather than null.
                this.primaryState.setValue(false);
                ((MutableState) this.secondState).setValue(false);
                ((MutableState) this.thirdState).setValue(null);
                ((MutableState) this.fourthState).setValue("");
                return Unit.INSTANCE;
            default:
                // invoke returns Unit as soon as the coroutine is launched, without waiting for
                // logoutEverywhere. That call runs in the scope held by secondState and receives
                // the app, the callback and primaryState.
                BuildersKt.launch((CoroutineScope) this.secondState, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (s, c) -> SecurityScreenKt.logoutEverywhere(
                    (DubnaApp) this.thirdState,
                    (Function0) this.fourthState,
                    this.primaryState,
                    c));
                return Unit.INSTANCE;
        }
    }
}
