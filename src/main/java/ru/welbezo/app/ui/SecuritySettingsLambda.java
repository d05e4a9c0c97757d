/*
 * Packs five no-argument actions behind one field set, where each constructor fixes the kind and
 * decides which object type sits in each untyped slot. Kinds 0, 2 and 3 launch a coroutine in the
 * scope held by valueOne and return without waiting for it. Kind 1 passes six states to
 * openServiceMode, and kind 4 reaches the default branch and posts a message. Because the slots
 * are Object, each constructor and its branch must agree on types, or invoke throws
 * ClassCastException.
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

import ru.welbezo.app.DubnaApp;
import ru.welbezo.app.OccupyingDevice;

public final class SecuritySettingsLambda implements Function0 {
    public final int kind;
    public final Object valueOne;
    public final Object valueTwo;
    public final Object valueThree;
    public final Object valueFour;
    public final Object valueFive;
    public final MutableState stateOne;

    /**
     * For kind 0 the parameters map straight to fields and reach resolveDeviceLogin in the same
     * order, with stateOne last before the continuation.
     */
    public SecuritySettingsLambda(CoroutineScope valueOne, DubnaApp valueTwo, String valueThree, OccupyingDevice valueFour, Function0 valueFive, MutableState stateOne) {
        this.kind = 0;
        this.valueOne = valueOne;
        this.valueTwo = valueTwo;
        this.valueThree = valueThree;
        this.valueFour = valueFour;
        this.valueFive = valueFive;
        this.stateOne = stateOne;
    }

    /**
     * Kind 1 takes only states, and stateOne comes first both here and in the openServiceMode
     * call.
     */
    public SecuritySettingsLambda(MutableState stateOne, MutableState valueOne, MutableState valueTwo, MutableState valueThree, MutableState valueFour, MutableState valueFive) {
        this.kind = 1;
        this.stateOne = stateOne;
        this.valueOne = valueOne;
        this.valueTwo = valueTwo;
        this.valueThree = valueThree;
        this.valueFour = valueFour;
        this.valueFive = valueFive;
    }

    /**
     * Kind 4 is handled by the default branch, which reads valueTwo as the app and the current
     * stateOne value as the message text.
     */
    public SecuritySettingsLambda(CoroutineScope valueOne, MutableState stateOne, DubnaApp valueTwo, ThreadRow valueThree, MutableState valueFour, MutableState valueFive) {
        this.kind = 4;
        this.valueOne = valueOne;
        this.stateOne = stateOne;
        this.valueTwo = valueTwo;
        this.valueThree = valueThree;
        this.valueFour = valueFour;
        this.valueFive = valueFive;
    }

    /**
     * Parameters and fields cross here: the Function0 named valueFour lands in valueFive, and the
     * MutableState named valueFive lands in valueFour. Case 2 reads them back the same way, so both
     * sides must change together.
     */
    public SecuritySettingsLambda(CoroutineScope valueOne, DubnaApp valueTwo, DeviceRow valueThree, MutableState stateOne, Function0 valueFour, MutableState valueFive) {
        this.kind = 2;
        this.valueOne = valueOne;
        this.valueTwo = valueTwo;
        this.valueThree = valueThree;
        this.stateOne = stateOne;
        this.valueFive = valueFour;
        this.valueFour = valueFive;
    }

    /**
     * Kind 3: valueThree holds the Context and valueFour the MutableState, matching the argument order
     * of onStrictTunnelClick.
     */
    public SecuritySettingsLambda(Context valueThree, CoroutineScope valueOne, MutableState stateOne, DubnaApp valueTwo, Function0 valueFive, MutableState valueFour) {
        this.kind = 3;
        this.valueThree = valueThree;
        this.valueOne = valueOne;
        this.stateOne = stateOne;
        this.valueTwo = valueTwo;
        this.valueFive = valueFive;
        this.valueFour = valueFour;
    }

    @Override
    public Object invoke() {
        // Dispatch relies on the kinds 0 to 4 that the constructors set, since no constructor sets
        // any other value.
        switch (this.kind) {
            case 0:
                // Each launch passes EmptyCoroutineContext, so the coroutine keeps the scope's own
                // context, and invoke returns Unit before the launched call completes.
                BuildersKt.launch((CoroutineScope) this.valueOne, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (s, c) -> ResolveDeviceLoginKt.resolveDeviceLogin(
                    (DubnaApp) this.valueTwo,
                    (String) this.valueThree,
                    (OccupyingDevice) this.valueFour,
                    (Function0) this.valueFive,
                    this.stateOne,
                    c));
                return Unit.INSTANCE;
            case 1:
                LoginScreenContentKt.openServiceMode(
                    this.stateOne,
                    (MutableState) this.valueOne,
                    (MutableState) this.valueTwo,
                    (MutableState) this.valueThree,
                    (MutableState) this.valueFour,
                    (MutableState) this.valueFive
                );
                return Unit.INSTANCE;
            case 2:
                BuildersKt.launch((CoroutineScope) this.valueOne, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (s, c) -> SecurityScreenKt.unlinkDevice(
                    (DubnaApp) this.valueTwo,
                    (DeviceRow) this.valueThree,
                    this.stateOne,
                    (Function0) this.valueFive,
                    (MutableState) this.valueFour,
                    c));
                return Unit.INSTANCE;
            case 3:
                // stateOne is cleared before the launch, so it already reads false when invoke
                // returns, before disableStrictTunnel has run.
                this.stateOne.setValue(false);
                BuildersKt.launch((CoroutineScope) this.valueOne, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (s, c) -> DisableStrictTunnelKt.disableStrictTunnel(
                    (DubnaApp) this.valueTwo,
                    (Context) this.valueThree,
                    (Function0) this.valueFive,
                    (MutableState) this.valueFour,
                    c));
                return Unit.INSTANCE;
            // Every kind other than 0 to 3, not only 4, lands here. The text is read from stateOne
            // when invoke runs, and a value that is not a String throws ClassCastException.
            default:
                SupportBoard.send(
                    (DubnaApp) this.valueTwo,
                    (String) this.stateOne.getValue()
                );
                return Unit.INSTANCE;
        }
    }
}
