package ru.welbezo.app.ui;

import android.content.Context;

/**
 * value is a Context for kinds 0 and 1 and a b2.a_2 for any other kind.
 */
public final class ContextActionLambda implements b2.a_2 {
    public final int kind;
    public final Object value;

    /**
     * kind comes before value here, unlike most of these constructors.
     */
    public ContextActionLambda(int kind, Object value) {
        this.kind = kind;
        this.value = value;
    }

    @Override
    public Object invoke() {
        switch (this.kind) {
            case 0:
                return SettingsScreenKt$SettingsScreen$6$4.openVpnSettings((Context) this.value);
            case 1:
                return VpnConsentScreenKt.openPrivacyPolicy((Context) this.value);
            default:
                return ExcludeAppsScreenKt.onBackClick((b2.a_2) this.value);
        }
    }
}
