package ru.welbezo.app.vpn;

import functions.NoArgFunction;

/**
 * No-argument callback whose target is picked by kind. Kinds 0–7 map one to one, and every other
 * value reaches the last branch.
 */
public final class VpnSupplierDispatch implements NoArgFunction {
    public final int kind;

    public VpnSupplierDispatch(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return CompetingVpn$reclaimAfterSteal$1.noOpAction();
            case 1:
                return ((BootRestoreReceiver.Companion) null).emptyResult();
            case 2:
                return RuSplitTunnel.packageSet();
            case 3:
                return RuSplitTunnel.wifiAllowedIps();
            case 4:
                return RuSplitTunnel.lteAllowedIps();
            case 5:
                return VpnConnector.defaultResult();
            case 6:
                return VpnMobility.emptyAction();
            case 7:
                return VpnSessionMonitor.unit$lambda$3$lambda$2();
            default:
                return WsUdpBridge.newWsHttpBase();
        }
    }
}
