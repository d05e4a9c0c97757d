/*
 * Restart lambda for two composables that take no arguments: kind 0 calls SplashScreen again and
 * any other kind calls DashboardBrand.
 */
package ru.welbezo.app.ui;

import androidx.compose.runtime.RecomposeScopeImplKt;
import kotlin.Unit;

import androidx.compose.runtime.Composer;

import kotlin.jvm.functions.Function2;

public final class SplashDashboardComposable implements Function2 {
    /**
     * Serves as the changed flags: bit 0 is set and the value is passed through
     * updateChangedFlags.
     */
    public final int index;
    public final int kind;

    public SplashDashboardComposable(int index, int kind) {
        this.kind = kind;
        this.index = index;
    }

    @Override
    public final Object invoke(Object composer, Object flags) {
        switch (kind) {
            case 0: SplashScreenKt.SplashScreen((Composer) composer, RecomposeScopeImplKt.updateChangedFlags(index | 1)); return Unit.INSTANCE;
            default: VpnDashboardKt.DashboardBrand((Composer) composer, RecomposeScopeImplKt.updateChangedFlags(index | 1)); return Unit.INSTANCE;
        }
    }
}
