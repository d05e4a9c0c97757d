package ru.welbezo.app.ui;

import O.m_2;

import a0.o_2;

import b2.e_2;

/**
 * Composable callback passing the same state, action, modifier and flags to one of two targets.
 * Kind 0 picks recomposeAcornConnectionControl and anything else forwardConnectPowerButton.
 * changed must be a non-null Integer.
 */
public final class VpnComposableLambda implements e_2 {
    public final int kind;
    public final VpnUiState vpnState;
    public final b2.a_2 action;
    public final o_2 modifier;
    public final int flagOne;
    public final int flagTwo;

    public VpnComposableLambda(VpnUiState vpnState, b2.a_2 action, o_2 modifier, int flagOne, int flagTwo, int kind) {
        this.kind = kind;
        this.vpnState = vpnState;
        this.action = action;
        this.modifier = modifier;
        this.flagOne = flagOne;
        this.flagTwo = flagTwo;
    }

    @Override
    public Object invoke(Object composer, Object changed) {
        switch (this.kind) {
            case 0:
                return AcornConnectionControlKt.recomposeAcornConnectionControl(this.vpnState, this.action, this.modifier, this.flagOne, this.flagTwo, (m_2) composer, ((Integer) changed).intValue());
            default:
                return KitComponentsKt.forwardConnectPowerButton(this.vpnState, this.action, this.modifier, this.flagOne, this.flagTwo, (m_2) composer, ((Integer) changed).intValue());
        }
    }
}
