package ru.welbezo.app.ui;

import kotlin.Unit;
import androidx.compose.runtime.MutableState;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.CoroutineScope;

import android.content.Context;

import ru.welbezo.app.DubnaApp;

/**
 * One-argument callback. Kind 0 expects a String code and kind 1 a Boolean. Any other input type
 * passes too, since invoke reads nothing.
 */
public final class SettingsToggleLambda implements Function1 {
    public final int kind;
    public final CoroutineScope scope;
    /**
     * A MutableState for kind 0 and a Context for kind 1.
     */
    public final Object context;
    public final MutableState stateOne;
    public final MutableState stateTwo;
    public final MutableState stateThree;
    public final DubnaApp app;
    public final Function0 action;

    /**
     * Kind 0. The last parameter is stored in context even though it is a MutableState.
     */
    public SettingsToggleLambda(
        MutableState stateOne,
        CoroutineScope scope,
        MutableState stateTwo,
        DubnaApp app,
        Function0 action,
        MutableState stateThree,
        MutableState context
    ) {
        this.kind = 0;
        this.stateOne = stateOne;
        this.scope = scope;
        this.stateTwo = stateTwo;
        this.app = app;
        this.action = action;
        this.stateThree = stateThree;
        this.context = context;
    }

    public SettingsToggleLambda(
        Context context,
        CoroutineScope scope,
        MutableState stateOne,
        MutableState stateTwo,
        MutableState stateThree,
        DubnaApp app,
        Function0 action
    ) {
        this.kind = 1;
        this.context = context;
        this.scope = scope;
        this.stateOne = stateOne;
        this.stateTwo = stateTwo;
        this.stateThree = stateThree;
        this.app = app;
        this.action = action;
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
