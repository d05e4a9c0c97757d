package ru.welbezo.app.ui;

import O.m_2;

import a0.o_2;

import b2.a_2;
import b2.e_2;

import ru.welbezo.app.vpn.VpnSessionSnapshot;

/**
 * One class renders two session panels, selected by kind. layout holds a DashboardLayout for kind
 * 0 and an a_2 for kind 1.
 */
public final class SessionInfoLambda implements e_2 {
    public final int kind;
    public final Object layout;
    public final a_2 onAction;
    public final VpnSessionSnapshot session;
    public final BillingTraffic traffic;
    public final o_2 modifier;
    public final int changed;
    public final int defaults;

    /**
     * Constructor for the home session info.
     */
    public SessionInfoLambda(VpnSessionSnapshot session, BillingTraffic traffic,
            DashboardLayout layout, a_2 onAction, o_2 modifier,
            int changed, int defaults) {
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
            a_2 onAction, a_2 layout, o_2 modifier,
            int changed, int defaults) {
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
    public final Object invoke(Object p0, Object p1) {
        // Only 0 selects the home panel. Any other kind goes to the dashboard slot.
        if (kind == 0) {
            return HomeSessionInfoKt.renderHomeSessionInfo(session, traffic,
                    (DashboardLayout) layout, onAction, modifier, changed,
                    defaults, (m_2) p0, (Integer) p1);
        }
        return VpnDashboardKt.vpnDashboardSlot(session, traffic, onAction,
                (a_2) layout, modifier, changed, defaults,
                (m_2) p0, (Integer) p1);
    }
}
