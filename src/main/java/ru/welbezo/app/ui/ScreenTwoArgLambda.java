/*
 * Calls one of four composables again with the two values captured at construction, chosen by
 * kind. Three of them are screens that take two Function0 callbacks, and the fourth is the locale
 * provider, which takes a String and content. The Composer comes from the first argument. The
 * second argument is ignored, and the stored changed word is used instead.
 */
package ru.welbezo.app.ui;

import androidx.compose.runtime.RecomposeScopeImplKt;
import kotlin.Unit;

import kotlin.Function;
import kotlin.jvm.functions.Function0;

import androidx.compose.runtime.Composer;

import kotlin.jvm.functions.Function2;

/** Restart lambda for several screen composables, picked by {@code kind}. */
public final class ScreenTwoArgLambda implements Function2 {
    public final int kind;
    /**
     * Typed as Object and Function because their real types depend on kind.
     */
    public final Object first;
    public final Function second;
    /**
     * Before each call the low bit is set, so 6 becomes 7 and 7 stays 7. The result then goes
     * through updateChangedFlags.
     */
    public final int changed;

    public ScreenTwoArgLambda(Object first, Function second, int changed, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.changed = changed;
    }

    @Override
    public final Object invoke(Object composer, Object flags) {
        // Kinds 0 to 2 need both stored values to be Function0. The default branch needs a String and
        // a Function2, and a mismatch throws ClassCastException.
        switch (this.kind) {
            case 0:
                ExcludeAppsScreenKt.ExcludeAppsScreen((Function0) first, (Function0) second, (Composer) composer, RecomposeScopeImplKt.updateChangedFlags(this.changed | 1)); return Unit.INSTANCE;
            case 1:
                ProfileScreenKt.ProfileScreen((Function0) first, (Function0) second, (Composer) composer, RecomposeScopeImplKt.updateChangedFlags(this.changed | 1)); return Unit.INSTANCE;
            case 2:
                SecurityScreenKt.SecurityScreen((Function0) first, (Function0) second, (Composer) composer, RecomposeScopeImplKt.updateChangedFlags(this.changed | 1)); return Unit.INSTANCE;
            // Every kind other than 0, 1 and 2 comes here.
            default:
                LocaleProviderKt.AppLocaleProvider((String) first, (Function2) second, (Composer) composer, RecomposeScopeImplKt.updateChangedFlags(this.changed | 1)); return Unit.INSTANCE;
        }
    }
}
