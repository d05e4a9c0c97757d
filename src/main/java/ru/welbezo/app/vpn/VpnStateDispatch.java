/*
 * A one-argument function selected by kind: kinds 3 and 5 cast the argument to String and pass it
 * to the default lookup of BypassHosts or PauseHoles. Every other kind ignores the argument and
 * returns Unit.
 */
package ru.welbezo.app.vpn;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import ru.welbezo.app.ui.VpnUiState;

public final class VpnStateDispatch implements Function1 {
    public final int kind;

    public VpnStateDispatch(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object host) {
        switch (this.kind) {
            case 0:
                return Unit.INSTANCE;
            case 1:
                return Unit.INSTANCE;
            case 2:
                return Unit.INSTANCE;
            case 3:
                // A non-String argument here throws ClassCastException.
                return BypassHosts.INSTANCE.getDefaultLookup().invoke((String) host);
            case 4:
                return Unit.INSTANCE;
            case 5:
                return PauseHoles.INSTANCE.getDefaultLookup().invoke((String) host);
            default:
                return Unit.INSTANCE;
        }
    }
}
