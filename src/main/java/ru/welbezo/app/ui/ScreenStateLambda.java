package ru.welbezo.app.ui;

/**
 * No-argument callback acting on one state holder. Kinds 0 to 8 pick a named target, and every
 * other value, negatives included, falls to toggleConsent.
 */
public final class ScreenStateLambda implements b2.a_2 {
    public final int kind;
    public final O.e0_2 state;

    public ScreenStateLambda(O.e0_2 value, int kind) {
        this.kind = kind;
        this.state = value;
    }

    @Override
    public Object invoke() {
        switch (this.kind) {
            case 0:
                return LoginScreenKt$LoginScreen$2.toggleRememberDevice(this.state);
            case 1:
                return SettingsScreenKt$SettingsScreen$5.onConfirmSplitDismiss(this.state);
            case 2:
                return TrafficScreenKt$ExtraTrafficSheet$2.incrementRetry(this.state);
            case 3:
                return PlansScreenKt.incrementRetryCounter(this.state);
            case 4:
                return PlansScreenKt.incrementPlansRetryCounter(this.state);
            case 5:
                return SettingsScreenKt.resetLoadFailed(this.state);
            case 6:
                return SupportScreenKt.clearSelectedThread(this.state);
            case 7:
                return TrafficScreenKt.showPackages(this.state);
            case 8:
                return TrafficScreenKt.hidePackages(this.state);
            default:
                return VpnConsentScreenKt.toggleConsent(this.state);
        }
    }
}
