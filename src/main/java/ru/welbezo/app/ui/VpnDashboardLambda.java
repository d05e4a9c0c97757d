/*
 * Compose restart callback that reruns LambdaBridge.dashboardFitText with the text, size, color,
 * modifier, line limit and bold flag captured at construction.
 */
package ru.welbezo.app.ui;

import androidx.compose.runtime.RecomposeScopeImplKt;
import kotlin.Unit;

import androidx.compose.runtime.Composer;

import androidx.compose.ui.Modifier;

import kotlin.jvm.functions.Function2;

public final class VpnDashboardLambda implements Function2 {
    public final String text;
    public final float fontSize;
    public final long color;
    public final Modifier modifier;
    public final int maxLines;
    public final boolean bold;
    /**
     * changed and defaults are the Compose flags of the original call, reused on each rerun.
     */
    public final int changed;
    public final int defaults;

    public VpnDashboardLambda(String text, float fontSize, long color, Modifier modifier, int maxLines, boolean bold, int changed, int defaults) {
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
    public final Object invoke(Object composer, Object flags) {
        // The first argument must be a Composer and the second an Integer. A wrong type throws
        // ClassCastException, and a null second argument fails on unboxing.
        LambdaBridge.dashboardFitText(this.text, this.fontSize, this.color, this.modifier, this.maxLines, this.bold, (Composer) composer, RecomposeScopeImplKt.updateChangedFlags(this.changed | 1), this.defaults);
        // The flags argument itself is never read or unboxed; changed always goes through
        // updateChangedFlags with its lowest bit set.
        return Unit.INSTANCE;
    }
}
