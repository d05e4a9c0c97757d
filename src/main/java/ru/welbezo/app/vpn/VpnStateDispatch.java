package ru.welbezo.app.vpn;

import functions.OneArgFunction;

import ru.welbezo.app.ui.VpnUiState;

/**
 * One-argument callback whose target is picked by kind. The argument is cast to the type that
 * target expects, so a mismatched argument throws ClassCastException.
 */
public final class VpnStateDispatch implements OneArgFunction {
    public final int kind;

    public VpnStateDispatch(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                return CompetingVpn$reclaimAfterSteal$1.noOpUiStateAction((VpnUiState) obj);
            case 1:
                return VpnConnector$reconnectIfUp$1.handleState((VpnUiState) obj);
            case 2:
                return ((BootRestoreReceiver.Companion) null).acceptState((VpnUiState) obj);
            case 3:
                return BypassHosts.resolveHost$lambda$3((String) obj);
            case 4:
                return IslandOverlayService.renderState((VpnUiState) obj);
            case 5:
                return PauseHoles.parseEntry((String) obj);
            // Every kind other than 0–5 falls through to here.
            default:
                return VpnMobility.observeState((VpnUiState) obj);
        }
    }
}
