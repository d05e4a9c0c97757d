package ru.welbezo.app.ui;

import O.m_2;

import b2.e_2;

import ru.welbezo.app.DubnaApp;

/**
 * Dispatches to one of seven GameScreenKt calls by kind, always with the same app and index. The
 * flags argument must be an Integer or the cast throws.
 */
public final class GameScreenComposable implements e_2 {
    public final DubnaApp app;
    public final int index;
    public final int kind;

    public GameScreenComposable(DubnaApp app, int index, int kind) {
        this.kind = kind;
        this.app = app;
        this.index = index;
    }

    @Override
    public final Object invoke(Object composer, Object flags) {
        // Kinds 0 to 5 each pick a tab; any other kind, including negatives, falls through to the
        // shop tab.
        switch (kind) {
            case 0: return GameScreenKt.callOverviewTab(app, index, (m_2) composer, ((Integer) flags).intValue());
            case 1: return GameScreenKt.callGameScreen(app, index, (m_2) composer, ((Integer) flags).intValue());
            case 2: return GameScreenKt.callTournamentTab(app, index, (m_2) composer, ((Integer) flags).intValue());
            case 3: return GameScreenKt.callReferralsTab(app, index, (m_2) composer, ((Integer) flags).intValue());
            case 4: return GameScreenKt.callQuestsTab(app, index, (m_2) composer, ((Integer) flags).intValue());
            case 5: return GameScreenKt.callCardsTab(app, index, (m_2) composer, ((Integer) flags).intValue());
            default: return GameScreenKt.callShopTab(app, index, (m_2) composer, ((Integer) flags).intValue());
        }
    }
}
