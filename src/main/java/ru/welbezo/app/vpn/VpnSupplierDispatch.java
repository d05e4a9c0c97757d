/*
 * A supplier selected by kind: kinds 2, 3 and 4 return the getRuPackageSet, getAllowedIpsWifi and
 * getAllowedIpsLte results of RuSplitTunnel. Kinds 0, 1 and 5 to 7 return Unit, and any other
 * kind, negative ones included, returns the WsUdpBridge HTTP base.
 */
package ru.welbezo.app.vpn;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class VpnSupplierDispatch implements Function0 {
    public final int kind;

    public VpnSupplierDispatch(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return Unit.INSTANCE;
            case 1:
                return Unit.INSTANCE;
            case 2:
                return RuSplitTunnel.INSTANCE.getRuPackageSet();
            case 3:
                return RuSplitTunnel.INSTANCE.getAllowedIpsWifi();
            case 4:
                return RuSplitTunnel.INSTANCE.getAllowedIpsLte();
            case 5:
                return Unit.INSTANCE;
            case 6:
                return Unit.INSTANCE;
            case 7:
                return Unit.INSTANCE;
            default:
                return WsUdpBridge.INSTANCE.getWsHttpBase();
        }
    }
}
