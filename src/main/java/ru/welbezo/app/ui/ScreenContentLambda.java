/*
 * Compose restart callback that redraws one of two composables with captured arguments: the
 * constructor taking a VpnUiState sets type 0 and reruns HomeAcornCluster, the one taking two
 * Strings sets type 1 and reruns navRowRestart.
 */
package ru.welbezo.app.ui;

import androidx.compose.runtime.RecomposeScopeImplKt;
import kotlin.Unit;

import androidx.compose.runtime.Composer;

import androidx.compose.ui.Alignment;
import androidx.compose.ui.Modifier;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class ScreenContentLambda implements Function2 {
    public final int type;
    /**
     * The content depends on type. Type 0 holds a VpnUiState with an Alignment in detail. Type 1 holds
     * two Strings. invoke casts by type, so mixed contents throw.
     */
    public final Object value;
    public final Object detail;
    public final Function0 action;
    public final Modifier modifier;
    public final int changed;
    public final int defaults;

    public ScreenContentLambda(String value, String detail, Function0 action, Modifier modifier, int changed, int defaults) {
        this.type = 1;
        this.value = value;
        this.detail = detail;
        this.action = action;
        this.modifier = modifier;
        this.changed = changed;
        this.defaults = defaults;
    }

    public ScreenContentLambda(VpnUiState value, Function0 action, Alignment detail, Modifier modifier, int changed, int defaults) {
        this.type = 0;
        this.value = value;
        this.action = action;
        this.detail = detail;
        this.modifier = modifier;
        this.changed = changed;
        this.defaults = defaults;
    }

    @Override
    public final Object invoke(Object composer, Object flags) {
        switch (this.type) {
            case 0:
                // Type 0 ignores the incoming flags and passes the captured changed value with its
                // lowest bit set through updateChangedFlags.
                HomeScreenKt.HomeAcornCluster((VpnUiState) value, action, (Alignment) detail, modifier, (Composer) composer, RecomposeScopeImplKt.updateChangedFlags(changed | 1), defaults); return Unit.INSTANCE;
            default:
                // Type 1 instead forwards changed unaltered and the caller's flags, unboxed as an
                // Integer, and returns navRowRestart's result; a null flags argument throws here.
                return KitComponentsKt.navRowRestart((String) value, (String) detail, action, modifier, changed, defaults, (Composer) composer, ((Integer) flags).intValue());
        }
    }
}
