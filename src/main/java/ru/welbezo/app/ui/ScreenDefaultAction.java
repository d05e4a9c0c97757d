package ru.welbezo.app.ui;

public final class ScreenDefaultAction implements b2.a_2 {
    public final int kind;

    public ScreenDefaultAction(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        // Each kind maps to one fixed callback. Kind 9 and any unknown kind fall to the support
        // back callback, so a new kind needs its own case.
        switch (kind) {
            case 0: return TrafficScreenKt$ExtraTrafficSheet$2.sheetCallback();
            case 1: return GameScreenKt.gameTabCallback();
            case 2: return GameScreenKt.gameDialogCallback();
            case 3: return HomeScreenKt.homePrimaryCallback();
            case 4: return HomeScreenKt.homeSecondaryCallback();
            case 5: return PlansScreenKt.plansCallback();
            case 6: return SupportScreenKt.supportListCallback();
            case 7: return SupportScreenKt.supportThreadCallback();
            case 8: return SupportScreenKt.supportComposeCallback();
            default: return SupportScreenKt.supportBackCallback();
        }
    }
}
