package ru.welbezo.app.ui;

import android.content.pm.ApplicationInfo;

import b2.c_2;

// Одноаргументные лямбды со строкой: настройка семантики элементов и отбор приложения.
public final class NamedScreenLambda implements c_2 {
    /**
     * Kind 11 is the only case whose argument is cast to ApplicationInfo. All the others cast it
     * to G0.w_2, so pairing a kind with the wrong argument type throws ClassCastException. Any
     * value above 17, or below 0, goes to the traffic gauge.
     */
    @Override
    public final Object invoke(Object o) {
        switch (this.kind) {
            case 0:
                return LanguageScreenKt$LanguageScreen$2$1.describe(this.child, (G0.w_2) o);
            case 1:
                return SpeedometerKt$HomeSpeedometer$2.primarySemantics(this.child, (G0.w_2) o);
            case 2:
                return SpeedometerKt$HomeSpeedometer$2.secondarySemantics(this.child, (G0.w_2) o);
            case 3:
                return SplashScreenKt$SplashScreen$1.describe(this.child, (G0.w_2) o);
            case 4:
                return AcornComponentsKt.labelSemantics(this.child, (G0.w_2) o);
            case 5:
                return AcornComponentsKt.titleSemantics(this.child, (G0.w_2) o);
            case 6:
                return AcornComponentsKt.captionSemantics(this.child, (G0.w_2) o);
            case 7:
                return AcornComponentsKt.buttonSemantics(this.child, (G0.w_2) o);
            case 8:
                return AcornComponentsKt.valueSemantics(this.child, (G0.w_2) o);
            case 9:
                return AcornComponentsKt.badgeSemantics(this.child, (G0.w_2) o);
            case 10:
                return AcornComponentsKt.statusSemantics(this.child, (G0.w_2) o);
            case 11:
                // Passes the captured string unchanged and returns matchesApp's result as is.
                return ExcludeAppsScreenKt.matchesApp(this.child, (ApplicationInfo) o);
            case 12:
                return KitComponentsKt.rowSemantics(this.child, (G0.w_2) o);
            case 13:
                return KitComponentsKt.titleSemantics(this.child, (G0.w_2) o);
            case 14:
                return KitComponentsKt.chipSemantics(this.child, (G0.w_2) o);
            case 15:
                return KitComponentsKt.captionSemantics(this.child, (G0.w_2) o);
            case 16:
                return KitComponentsKt.buttonSemantics(this.child, (G0.w_2) o);
            case 17:
                return SettingsScreenKt.settingsSemantics(this.child, (G0.w_2) o);
            default:
                return TrafficGaugeKt.gaugeSemantics(this.child, (G0.w_2) o);
        }
    }

    /**
     * The same string is reused on every invoke. Neither null nor the kind range is checked here.
     */
    public NamedScreenLambda(String child, int kind) {
        this.kind = kind;
        this.child = child;
    }

    public final int kind;
    public final String child;
}
