/*
 * Compose click handler that removes one fixed host from DirectSites. The shown host list is
 * reloaded and VpnConnector.reconnectIfUp is called only when remove reports a change. Removing a
 * host that is not listed does nothing else.
 */
package ru.welbezo.app.ui;

import androidx.compose.runtime.MutableState;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import ru.welbezo.app.DubnaApp;
import ru.welbezo.app.vpn.DirectSites;
import ru.welbezo.app.vpn.VpnConnector;

/** Removes a site from the direct list. */
public final class SiteRemoveClick implements Function0 {
    private final String host;
    private final MutableState hosts;
    private final DubnaApp app;
    private final Function0 onExpired;
    public SiteRemoveClick(String host, MutableState hosts, DubnaApp app, Function0 onExpired) {
        this.host = host;
        this.hosts = hosts;
        this.app = app;
        this.onExpired = onExpired;
    }
    @Override public Object invoke() {
        if (DirectSites.remove(host)) {
            hosts.setValue(DirectSites.uiHosts());
            VpnConnector.INSTANCE.reconnectIfUp(app, app, onExpired);
        }
        return Unit.INSTANCE;
    }
}
