/*
 * Restart lambda for the game screen tabs: kinds 0 to 5 map to overview, season, tournament,
 * referrals, quests and cards, and any other kind, negative ones included, maps to ShopTab. Each
 * call gets the stored app and the stored changed flags.
 */
package ru.welbezo.app.ui;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import ru.welbezo.app.DubnaApp;

/**
 * Dispatches to one of seven GameScreenKt calls by kind, always with the same app and changed flags. The
 * flags argument must be an Integer or the cast throws.
 */
public final class GameScreenComposable implements Function2<Object, Object, Object> {
    /**
     * Captured once, so every repeated call renders the same app instance.
     */
    public final DubnaApp app;
    public final int changed;
    public final int kind;

    public GameScreenComposable(DubnaApp app, int changed, int kind) {
        this.kind = kind;
        this.app = app;
        this.changed = changed;
    }

    @Override
    public final Object invoke(Object composer, Object flags) {
        switch (kind) {
            // Bit 0 of changed is set and then passed through updateChangedFlags, the same in all
            // seven branches.
            case 0: GameScreenKt.OverviewTab(app, (Composer) composer, RecomposeScopeImplKt.updateChangedFlags(changed | 1)); break;
            case 1: GameScreenKt.SeasonTab(app, (Composer) composer, RecomposeScopeImplKt.updateChangedFlags(changed | 1)); break;
            case 2: GameScreenKt.TournamentTab(app, (Composer) composer, RecomposeScopeImplKt.updateChangedFlags(changed | 1)); break;
            case 3: GameScreenKt.ReferralsTab(app, (Composer) composer, RecomposeScopeImplKt.updateChangedFlags(changed | 1)); break;
            case 4: GameScreenKt.QuestsTab(app, (Composer) composer, RecomposeScopeImplKt.updateChangedFlags(changed | 1)); break;
            case 5: GameScreenKt.CardsTab(app, (Composer) composer, RecomposeScopeImplKt.updateChangedFlags(changed | 1)); break;
            default: GameScreenKt.ShopTab(app, (Composer) composer, RecomposeScopeImplKt.updateChangedFlags(changed | 1)); break;
        }
        return Unit.INSTANCE;
    }
}
