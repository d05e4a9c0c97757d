/*
 * Replays a connection control composable with a captured state, callback, modifier and two flag
 * words whenever it is invoked with a Composer. Every field is final, so an instance repeats the
 * same call each time.
 */
package ru.welbezo.app.ui;

import androidx.compose.runtime.RecomposeScopeImplKt;
import kotlin.Unit;

import kotlin.jvm.functions.Function0;

import androidx.compose.runtime.Composer;

import androidx.compose.ui.Modifier;

import kotlin.jvm.functions.Function2;

/**
 * Composable callback passing the same state, action, modifier and flags to one of two targets.
 * Kind 0 picks recomposeAcornConnectionControl and anything else powerButtonRestart.
 * changed must be a non-null Integer.
 */
public final class VpnComposableLambda implements Function2 {
    public final int kind;
    public final VpnUiState vpnState;
    public final Function0 action;
    public final Modifier modifier;
    public final int flagOne;
    public final int flagTwo;

    public VpnComposableLambda(VpnUiState vpnState, Function0 action, Modifier modifier, int flagOne, int flagTwo, int kind) {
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
                // Kind 0 ignores changed. It ORs flagOne with 1 before updateChangedFlags, so a
                // stored 2 goes in as 3, passes flagTwo as it is, and returns Unit.
                AcornConnectionControlKt.AcornConnectionControl(this.vpnState, this.action, this.modifier, (Composer) composer, RecomposeScopeImplKt.updateChangedFlags(this.flagOne | 1), this.flagTwo); return Unit.INSTANCE;
            default:
                // The default branch passes both raw flag words plus the unboxed changed value,
                // and returns powerButtonRestart's own result instead of Unit.
                return KitComponentsKt.powerButtonRestart(this.vpnState, this.action, this.modifier, this.flagOne, this.flagTwo, (Composer) composer, ((Integer) changed).intValue());
        }
    }
}
