/*
 * Compose click handler for adding a site. It validates the draft text with DirectSites.problem,
 * and if that returns a message it only shows it in the error state. On success it adds the site,
 * reloads the shown host list, empties the draft and calls VpnConnector.reconnectIfUp.
 */
package ru.welbezo.app.ui;

import androidx.compose.runtime.MutableState;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import ru.welbezo.app.DubnaApp;
import ru.welbezo.app.vpn.DirectSites;
import ru.welbezo.app.vpn.VpnConnector;

/** Adds the drafted site to the direct list. */
public final class SiteAddClick implements Function0 {
    private final MutableState draft;
    private final MutableState hosts;
    private final DubnaApp app;
    private final Function0 onExpired;
    private final MutableState error;
    public SiteAddClick(MutableState draft, MutableState hosts, DubnaApp app, Function0 onExpired,
                 MutableState error) {
        this.draft = draft;
        this.hosts = hosts;
        this.app = app;
        this.onExpired = onExpired;
        this.error = error;
    }
    @Override public Object invoke() {
        String candidate = (String) draft.getValue();
        String problem = DirectSites.problem(candidate);
        // A rejected draft stays in the field and the list is left untouched.
        if (problem != null) { error.setValue(problem); return Unit.INSTANCE; }
        error.setValue("");
        DirectSites.add(candidate);
        hosts.setValue(DirectSites.uiHosts());
        draft.setValue("");
        VpnConnector.INSTANCE.reconnectIfUp(app, app, onExpired);
        return Unit.INSTANCE;
    }
}
