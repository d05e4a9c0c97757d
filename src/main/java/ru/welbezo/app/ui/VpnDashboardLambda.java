package ru.welbezo.app.ui;

import O.m_2;

import a0.o_2;

import b2.e_2;

/**
 * Holds every argument of VpnDashboardKt.dashboardFitTextSlot so the call can be replayed later.
 * Only the two values passed to invoke change between calls.
 */
public final class VpnDashboardLambda implements e_2 {
    public final String text;
    public final float fontSize;
    public final long color;
    public final o_2 modifier;
    public final int maxLines;
    public final boolean bold;
    public final int changed;
    public final int defaults;

    public VpnDashboardLambda(String text, float fontSize, long color, o_2 modifier, int maxLines, boolean bold, int changed, int defaults) {
        this.text = text;
        this.fontSize = fontSize;
        this.color = color;
        this.modifier = modifier;
        this.maxLines = maxLines;
        this.bold = bold;
        this.changed = changed;
        this.defaults = defaults;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // The first argument must be an m_2 and the second an Integer. A wrong type throws
        // ClassCastException, and a null second argument fails on unboxing.
        return VpnDashboardKt.dashboardFitTextSlot(this.text, this.fontSize, this.color, this.modifier, this.maxLines, this.bold, this.changed, this.defaults, (m_2) obj, ((Integer) obj2).intValue());
    }
}
