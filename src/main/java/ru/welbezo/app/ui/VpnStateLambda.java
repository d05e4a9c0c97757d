/*
 * Captures state for two one-argument callbacks, with the constructor fixing the kind. invoke
 * returns Unit for either kind without reading the input or any field.
 */
package ru.welbezo.app.ui;

import kotlin.Unit;
import androidx.compose.runtime.MutableState;
import kotlin.jvm.functions.Function1;

import androidx.compose.runtime.MutableFloatState;

import java.util.List;

import ru.welbezo.app.DubnaApp;

/**
 * One-argument callback. Kind 0 takes a Long input, with vpnState a VpnUiState and app a MutableFloatState.
 * Kind 1 takes a LazyListScope input, with vpnState a List and app a DubnaApp.
 */
public final class VpnStateLambda implements Function1 {
    public final int kind;
    public final Object vpnState;
    public final MutableState stateOne;
    public final Object app;
    public final MutableState stateTwo;
    public final MutableState stateThree;
    public final MutableState stateFour;

    /**
     * The two constructors order their parameters differently: here app comes third, while in kind
     * 1 it comes fifth, after stateThree. Positional calls are therefore not interchangeable.
     */
    public VpnStateLambda(VpnUiState vpnState, MutableState stateOne, MutableFloatState app, MutableState stateTwo, MutableState stateThree, MutableState stateFour) {
        this.kind = 0;
        this.vpnState = vpnState;
        this.stateOne = stateOne;
        this.app = app;
        this.stateTwo = stateTwo;
        this.stateThree = stateThree;
        this.stateFour = stateFour;
    }

    /**
     * Kind 1 keeps a List in vpnState and a DubnaApp in app, and its four states use the same
     * field names as in kind 0.
     */
    public VpnStateLambda(List vpnState, MutableState stateOne, MutableState stateTwo, MutableState stateThree, DubnaApp app, MutableState stateFour) {
        this.kind = 1;
        this.vpnState = vpnState;
        this.stateOne = stateOne;
        this.stateTwo = stateTwo;
        this.stateThree = stateThree;
        this.app = app;
        this.stateFour = stateFour;
    }

    @Override
    public Object invoke(Object input) {
        switch (this.kind) {
            case 0:
                return Unit.INSTANCE;
            default:
                return Unit.INSTANCE;
        }
    }
}
