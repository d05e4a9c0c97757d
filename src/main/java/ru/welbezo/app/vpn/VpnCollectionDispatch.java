/*
 * Computes allowed IPs through RuSplitTunnel.allowedIps from a flag and a collection, always with
 * an empty list as the third argument.
 */
package ru.welbezo.app.vpn;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;

import java.util.Collection;
import java.util.List;

public final class VpnCollectionDispatch implements Function0 {
    public final int kind;
    public final boolean flag;
    public final Collection items;

    public VpnCollectionDispatch(boolean flag, Collection collection, int kind) {
        this.kind = kind;
        this.flag = flag;
        this.items = collection;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                // Kind 0 casts items to List, so it needs a List or invoke throws
                // ClassCastException; other kinds pass the collection unchanged.
                return RuSplitTunnel.INSTANCE.allowedIps(this.flag, (List) this.items, CollectionsKt.emptyList());
            default:
                return RuSplitTunnel.INSTANCE.allowedIps(this.flag, this.items, CollectionsKt.emptyList());
        }
    }
}
