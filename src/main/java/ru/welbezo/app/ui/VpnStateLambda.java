package ru.welbezo.app.ui;

import O.b0_2;

import java.util.List;

import ru.welbezo.app.DubnaApp;

/**
 * One-argument callback. Kind 0 takes a Long input, with vpnState a VpnUiState and app a b0_2.
 * Kind 1 takes a z.p_2 input, with vpnState a List and app a DubnaApp.
 */
public final class VpnStateLambda implements b2.c_2 {
    public final int kind;
    public final Object vpnState;
    public final O.e0_2 stateOne;
    public final Object app;
    public final O.e0_2 stateTwo;
    public final O.e0_2 stateThree;
    public final O.e0_2 stateFour;

    public VpnStateLambda(VpnUiState vpnState, O.e0_2 stateOne, b0_2 app, O.e0_2 stateTwo, O.e0_2 stateThree, O.e0_2 stateFour) {
        this.kind = 0;
        this.vpnState = vpnState;
        this.stateOne = stateOne;
        this.app = app;
        this.stateTwo = stateTwo;
        this.stateThree = stateThree;
        this.stateFour = stateFour;
    }

    /**
     * app comes fifth here but third in the kind 0 constructor.
     */
    public VpnStateLambda(List vpnState, O.e0_2 stateOne, O.e0_2 stateTwo, O.e0_2 stateThree, DubnaApp app, O.e0_2 stateFour) {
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
                // A null input throws on unboxing.
                long timeLeft = ((Long) input).longValue();
                return AcornComponentsKt$AcornConnectAura$2$1.onFrameTime(
                    (VpnUiState) this.vpnState,
                    this.stateOne,
                    (b0_2) this.app,
                    this.stateTwo,
                    this.stateThree,
                    this.stateFour,
                    timeLeft
                );
            default:
                z.p_2 scope = (z.p_2) input;
                return ExcludeAppsScreenKt.addExcludeRows(
                    (List) this.vpnState,
                    this.stateOne,
                    this.stateTwo,
                    this.stateThree,
                    (DubnaApp) this.app,
                    this.stateFour,
                    scope
                );
        }
    }
}
