package ru.welbezo.app.ui;

import O.m_2;

import b2.e_2;

/**
 * Kind 0 restarts the splash screen and any other kind draws the dashboard brand slot. Flags must
 * be an Integer.
 */
public final class SplashDashboardComposable implements e_2 {
    public final int index;
    public final int kind;

    public SplashDashboardComposable(int index, int kind) {
        this.kind = kind;
        this.index = index;
    }

    @Override
    public final Object invoke(Object composer, Object flags) {
        switch (kind) {
            case 0: return SplashScreenKt.restartSplashScreen(index, (m_2) composer, ((Integer) flags).intValue());
            default: return VpnDashboardKt.dashboardBrandSlot(index, (m_2) composer, ((Integer) flags).intValue());
        }
    }
}
