/*
 * Wraps five unrelated one-argument callbacks in one Function1: kind chooses the branch in invoke,
 * and value holds the single captured object that branch casts. Both fields are final, so an
 * instance runs the same branch on every call. A value or input whose type does not match the kind
 * fails with ClassCastException only when invoke runs, not at construction.
 */
package ru.welbezo.app.ui;

import kotlin.Unit;

import androidx.compose.runtime.DisposableEffectScope;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;

import androidx.compose.ui.graphics.drawscope.DrawScope;

/**
 * value and input types depend on kind. Kind 0 pairs Context with Boolean, kind 1 Function1 with
 * String, kind 2 PackageManager with ApplicationInfo and kind 3 Function0 with DisposableEffectScope. Any other kind
 * pairs AccountTraffic with DrawScope.
 */
public final class AppSettingsLambda implements Function1 {
    public final int kind;
    public final Object value;

    public AppSettingsLambda(int kind, Object value) {
        this.kind = kind;
        this.value = value;
    }

    @Override
    public Object invoke(Object input) {
        switch (this.kind) {
            // Kind 0 ignores its input, starts the system screen that lists battery optimization
            // exemptions from the stored Context, and returns Unit.
            case 0:
                ((Context) this.value).startActivity(
                    new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS));
                return Unit.INSTANCE;
            case 1:
                return ((Function1) this.value).invoke((String) input);
            case 2:
                ApplicationInfo applicationInfo = (ApplicationInfo) input;
                // Yields true when the package has a launcher entry; getLaunchIntentForPackage
                // gives null for a package without one, which makes the result false.
                return ((PackageManager) this.value).getLaunchIntentForPackage(
                    applicationInfo.packageName) != null;
            case 3:
                Function0 invalidator = (Function0) this.value;
                DisposableEffectScope effectScope = (DisposableEffectScope) input;
                return GameScreenKt.createGameScreenEffect(invalidator, effectScope);
            default:
                AccountTraffic traffic = (AccountTraffic) this.value;
                DrawScope drawScope = (DrawScope) input;
                TrafficGaugeKt.drawTrafficGauge(traffic, drawScope); return Unit.INSTANCE;
        }
    }
}
