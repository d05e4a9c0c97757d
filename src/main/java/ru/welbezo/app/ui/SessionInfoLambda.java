/*
 * Compose restart callback that reruns a session panel with captured session, traffic, action,
 * modifier and flags: HomeSessionInfo for kind 0, VpnDashboard for kind 1. The constructor called
 * decides kind, and invoke casts layout back to the matching type.
 */
package ru.welbezo.app.ui;

import androidx.compose.runtime.RecomposeScopeImplKt;
import kotlin.Unit;

import androidx.compose.runtime.Composer;

import androidx.compose.ui.Modifier;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

import ru.welbezo.app.vpn.VpnSessionSnapshot;

/**
 * One class renders two session panels, selected by kind. layout holds a DashboardLayout for kind
 * 0 and a Function0 for kind 1.
 */
public final class SessionInfoLambda implements Function2 {
    public final int kind;
    public final Object layout;
    public final Function0 onAction;
    public final VpnSessionSnapshot session;
    public final BillingTraffic traffic;
    public final Modifier modifier;
    public final int changed;
    public final int defaults;

    /**
     * Constructor for the home session info.
     */
    public SessionInfoLambda(VpnSessionSnapshot session, BillingTraffic traffic,
            DashboardLayout layout, Function0 onAction, Modifier modifier,
            int changed, int defaults) {
        // The overloads differ in layout's type and argument order: here layout comes before
        // onAction.
        this.kind = 0;
        this.session = session;
        this.traffic = traffic;
        this.layout = layout;
        this.onAction = onAction;
        this.modifier = modifier;
        this.changed = changed;
        this.defaults = defaults;
    }

    /**
     * Constructor for the dashboard session info.
     */
    public SessionInfoLambda(VpnSessionSnapshot session, BillingTraffic traffic,
            Function0 onAction, Function0 layout, Modifier modifier,
            int changed, int defaults) {
        // Here onAction precedes the layout callback, the order VpnDashboard takes them.
        this.kind = 1;
        this.session = session;
        this.traffic = traffic;
        this.layout = layout;
        this.onAction = onAction;
        this.modifier = modifier;
        this.changed = changed;
        this.defaults = defaults;
    }

    @Override
    public final Object invoke(Object composer, Object flags) {
        // Any kind other than 0 reaches VpnDashboard, but only the constructors set kind, so that
        // means 1.
        if (kind == 0) {
            // flags is not read; the call always passes the captured changed with its lowest bit
            // set through updateChangedFlags.
            HomeSessionInfoKt.HomeSessionInfo(session, traffic,
                    (DashboardLayout) layout, onAction, modifier, (Composer) composer,
                    RecomposeScopeImplKt.updateChangedFlags(changed | 1), defaults);
            return Unit.INSTANCE;
        }
        VpnDashboardKt.VpnDashboard(session, traffic, onAction,
                (Function0) layout, modifier, (Composer) composer,
                RecomposeScopeImplKt.updateChangedFlags(changed | 1), defaults);
        return Unit.INSTANCE;
    }
}
