package ru.welbezo.app.ui;

import android.content.Context;

import ru.welbezo.app.DubnaApp;
import ru.welbezo.app.OccupyingDevice;

/**
 * No-argument callback over five targets. The value fields are untyped, so each constructor
 * decides what they hold and each case casts them back to match.
 */
public final class SecuritySettingsLambda implements b2.a_2 {
    public final int kind;
    public final Object valueOne;
    public final Object valueTwo;
    public final Object valueThree;
    public final Object valueFour;
    public final Object valueFive;
    public final O.e0_2 stateOne;

    /**
     * Kind 0: valueThree is a String and valueFour an OccupyingDevice.
     */
    public SecuritySettingsLambda(m2.x_2 valueOne, DubnaApp valueTwo, String valueThree, OccupyingDevice valueFour, b2.a_2 valueFive, O.e0_2 stateOne) {
        this.kind = 0;
        this.valueOne = valueOne;
        this.valueTwo = valueTwo;
        this.valueThree = valueThree;
        this.valueFour = valueFour;
        this.valueFive = valueFive;
        this.stateOne = stateOne;
    }

    public SecuritySettingsLambda(O.e0_2 stateOne, O.e0_2 valueOne, O.e0_2 valueTwo, O.e0_2 valueThree, O.e0_2 valueFour, O.e0_2 valueFive) {
        this.kind = 1;
        this.stateOne = stateOne;
        this.valueOne = valueOne;
        this.valueTwo = valueTwo;
        this.valueThree = valueThree;
        this.valueFour = valueFour;
        this.valueFive = valueFive;
    }

    /**
     * Kind 4 has no case of its own and reaches the default branch. valueThree holds a ThreadRow
     * there.
     */
    public SecuritySettingsLambda(r2.c_2 valueOne, O.e0_2 stateOne, DubnaApp valueTwo, ThreadRow valueThree, O.e0_2 valueFour, O.e0_2 valueFive) {
        this.kind = 4;
        this.valueOne = valueOne;
        this.stateOne = stateOne;
        this.valueTwo = valueTwo;
        this.valueThree = valueThree;
        this.valueFour = valueFour;
        this.valueFive = valueFive;
    }

    /**
     * Parameters and fields cross here: the b2.a_2 named valueFour lands in valueFive, and the
     * O.e0_2 named valueFive lands in valueFour. Case 2 reads them back the same way, so both
     * sides must change together.
     */
    public SecuritySettingsLambda(r2.c_2 valueOne, DubnaApp valueTwo, DeviceRow valueThree, O.e0_2 stateOne, b2.a_2 valueFour, O.e0_2 valueFive) {
        this.kind = 2;
        this.valueOne = valueOne;
        this.valueTwo = valueTwo;
        this.valueThree = valueThree;
        this.stateOne = stateOne;
        this.valueFive = valueFour;
        this.valueFour = valueFive;
    }

    /**
     * Kind 3: valueThree holds the Context and valueFour the O.e0_2, matching the argument order
     * of onStrictTunnelClick.
     */
    public SecuritySettingsLambda(Context valueThree, m2.x_2 valueOne, O.e0_2 stateOne, DubnaApp valueTwo, b2.a_2 valueFive, O.e0_2 valueFour) {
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
        switch (this.kind) {
            case 0:
                return LoginScreenKt$LoginScreen$2.takeOverOccupyingDevice(
                    (m2.x_2) this.valueOne,
                    (DubnaApp) this.valueTwo,
                    (String) this.valueThree,
                    (OccupyingDevice) this.valueFour,
                    (b2.a_2) this.valueFive,
                    this.stateOne
                );
            case 1:
                return LoginScreenKt$LoginScreen$2.openServiceMode(
                    this.stateOne,
                    (O.e0_2) this.valueOne,
                    (O.e0_2) this.valueTwo,
                    (O.e0_2) this.valueThree,
                    (O.e0_2) this.valueFour,
                    (O.e0_2) this.valueFive
                );
            // valueFive goes before valueFour, undoing the crossing made in the kind 2
            // constructor.
            case 2:
                return SecurityScreenKt.launchDeviceAction(
                    (r2.c_2) this.valueOne,
                    (DubnaApp) this.valueTwo,
                    (DeviceRow) this.valueThree,
                    this.stateOne,
                    (b2.a_2) this.valueFive,
                    (O.e0_2) this.valueFour
                );
            case 3:
                return SettingsScreenKt$SettingsScreen$4.onStrictTunnelClick(
                    (Context) this.valueThree,
                    (m2.x_2) this.valueOne,
                    this.stateOne,
                    (DubnaApp) this.valueTwo,
                    (b2.a_2) this.valueFive,
                    (O.e0_2) this.valueFour
                );
            default:
                return SupportScreenKt.launchSendReply(
                    (r2.c_2) this.valueOne,
                    this.stateOne,
                    (DubnaApp) this.valueTwo,
                    (ThreadRow) this.valueThree,
                    (O.e0_2) this.valueFour,
                    (O.e0_2) this.valueFive
                );
        }
    }
}
