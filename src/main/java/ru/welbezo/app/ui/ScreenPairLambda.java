package ru.welbezo.app.ui;

import O.m_2;

import b2.a_2;
import b2.e_2;

/**
 * Shared by two screens with the same signature, selected by type.
 */
public final class ScreenPairLambda implements e_2 {

    public final a_2 screen;
    public final a_2 action;
    public final int changed;
    public final int defaults;
    public final int type;

    public ScreenPairLambda(a_2 screen, a_2 action, int changed, int defaults, int type) {
        this.type = type;
        this.screen = screen;
        this.action = action;
        this.changed = changed;
        this.defaults = defaults;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        int i = this.type;
        a_2 first = this.screen;
        a_2 second = this.action;
        int changedFlags = this.changed;
        int defaultFlags = this.defaults;
        // Only 0 renders the home screen. Any other value renders the support screen, with
        // identical arguments.
        switch (i) {
            case 0:
                return HomeScreenKt.homeScreen(first, second, changedFlags, defaultFlags, (m_2) obj, ((Integer) obj2).intValue());
            default:
                return SupportScreenKt.showSupportScreen(first, second, changedFlags, defaultFlags, (m_2) obj, ((Integer) obj2).intValue());
        }
    }
}
