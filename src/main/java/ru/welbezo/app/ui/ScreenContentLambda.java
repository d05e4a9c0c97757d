package ru.welbezo.app.ui;

import O.m_2;

import a0.c_2;
import a0.o_2;

import b2.a_2;
import b2.e_2;

public final class ScreenContentLambda implements e_2 {
    public final int type;
    /**
     * The content depends on type. Type 0 holds a VpnUiState with a c_2 in detail. Type 1 holds
     * two Strings. invoke casts by type, so mixed contents throw.
     */
    public final Object value;
    public final Object detail;
    public final a_2 action;
    public final o_2 modifier;
    public final int changed;
    public final int defaults;

    /**
     * Always type 1, the kit nav row. The two strings are passed on in the order given.
     */
    public ScreenContentLambda(String value, String detail, a_2 action, o_2 modifier, int changed, int defaults) {
        this.type = 1;
        this.value = value;
        this.detail = detail;
        this.action = action;
        this.modifier = modifier;
        this.changed = changed;
        this.defaults = defaults;
    }

    /**
     * Always type 0, the home cluster. Note that action comes before detail here, unlike the
     * String constructor.
     */
    public ScreenContentLambda(VpnUiState value, a_2 action, c_2 detail, o_2 modifier, int changed, int defaults) {
        this.type = 0;
        this.value = value;
        this.action = action;
        this.detail = detail;
        this.modifier = modifier;
        this.changed = changed;
        this.defaults = defaults;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        int i = this.type;
        Object first = this.value;
        Object second = this.detail;
        a_2 function = this.action;
        o_2 mod = this.modifier;
        int changedFlags = this.changed;
        int defaultFlags = this.defaults;
        // Only 0 selects the home cluster. Every other type is treated as the nav row.
        switch (i) {
            case 0:
                return HomeScreenKt.homeAcornCluster((VpnUiState) first, function, (c_2) second, mod, changedFlags, defaultFlags, (m_2) obj, ((Integer) obj2).intValue());
            default:
                return KitComponentsKt.forwardKitNavRow((String) first, (String) second, function, mod, changedFlags, defaultFlags, (m_2) obj, ((Integer) obj2).intValue());
        }
    }
}
