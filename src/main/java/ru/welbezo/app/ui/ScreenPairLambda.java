/*
 * Compose restart callback that reruns HomeScreen for type 0 and SupportScreen for any other type
 * with the two captured actions.
 */
package ru.welbezo.app.ui;

import androidx.compose.runtime.RecomposeScopeImplKt;
import kotlin.Unit;

import androidx.compose.runtime.Composer;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class ScreenPairLambda implements Function2 {

    public final Function0 screen;
    public final Function0 action;
    public final int changed;
    public final int defaults;
    public final int type;

    /**
     * type is taken as given, so 1, 2 or -1 all select SupportScreen.
     */
    public ScreenPairLambda(Function0 screen, Function0 action, int changed, int defaults, int type) {
        this.type = type;
        this.screen = screen;
        this.action = action;
        this.changed = changed;
        this.defaults = defaults;
    }

    @Override
    public final Object invoke(Object composer, Object flags) {
        switch (this.type) {
            case 0:
                // Both branches drop the incoming flags and pass the captured changed value with
                // its lowest bit set through updateChangedFlags, plus the captured defaults.
                HomeScreenKt.HomeScreen(screen, action, (Composer) composer, RecomposeScopeImplKt.updateChangedFlags(changed | 1), defaults); return Unit.INSTANCE;
            default:
                SupportScreenKt.SupportScreen(screen, action, (Composer) composer, RecomposeScopeImplKt.updateChangedFlags(changed | 1), defaults); return Unit.INSTANCE;
        }
    }
}
