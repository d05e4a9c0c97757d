package ru.welbezo.app.ui;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import j0.d_2;

/**
 * value and input types depend on kind. Kind 0 pairs Context with Boolean, kind 1 b2.c_2 with
 * String, kind 2 PackageManager with ApplicationInfo and kind 3 b2.a_2 with O.I_2. Any other kind
 * pairs AccountTraffic with d_2.
 */
public final class AppSettingsLambda implements b2.c_2 {
    public final int kind;
    public final Object value;

    public AppSettingsLambda(int kind, Object value) {
        this.kind = kind;
        this.value = value;
    }

    @Override
    public Object invoke(Object input) {
        switch (this.kind) {
            case 0:
                boolean exemptionGranted = ((Boolean) input).booleanValue();
                return SettingsScreenKt$SettingsScreen$6$5.onBatteryExemptionChanged(
                    (Context) this.value,
                    exemptionGranted);
            case 1:
                return AcornComponentsKt.forwardTextChange((b2.c_2) this.value, (String) input);
            case 2:
                ApplicationInfo applicationInfo = (ApplicationInfo) input;
                return ExcludeAppsScreenKt.hasLaunchIntent(
                    (PackageManager) this.value,
                    applicationInfo);
            case 3:
                b2.a_2 invalidator = (b2.a_2) this.value;
                O.I_2 effectState = (O.I_2) input;
                return GameScreenKt.createGameScreenEffect(invalidator, effectState);
            default:
                AccountTraffic traffic = (AccountTraffic) this.value;
                d_2 details = (d_2) input;
                return TrafficGaugeKt.drawTrafficGauge(traffic, details);
        }
    }
}
