/*
 * Groups three one-argument callbacks whose two captured objects sit in loosely named slots that
 * are cast per kind. The kinds set accessibility descriptions, turn an ApplicationInfo into an
 * ExcludeAppRow, and handle the result of a VPN permission request. The two-argument constructor
 * always yields kind 1; the three-argument one accepts any kind.
 */
package ru.welbezo.app.ui;

import androidx.compose.ui.semantics.SemanticsPropertiesKt;
import kotlin.Unit;

import androidx.activity.result.ActivityResult;
import androidx.compose.ui.semantics.SemanticsPropertyReceiver;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import kotlin.text.StringsKt;

import ru.welbezo.app.DubnaApp;
import ru.welbezo.app.vpn.RuSplitTunnel;
import ru.welbezo.app.vpn.VpnSessionMonitor;

/**
 * The field names fit kind 1 only. Kind 0 keeps two Strings in them. Any other kind keeps a
 * DubnaApp in packageName and a Function0 in packageManager.
 */
public final class PackageLambda implements Function1 {
    public final int kind;
    public final Object packageName;
    public final Object packageManager;

    public PackageLambda(PackageManager packageManager, String packageName) {
        this.kind = 1;
        this.packageManager = packageManager;
        this.packageName = packageName;
    }

    public PackageLambda(Object packageName, int kind, Object packageManager) {
        this.kind = kind;
        this.packageName = packageName;
        this.packageManager = packageManager;
    }

    @Override
    public Object invoke(Object input) {
        switch (this.kind) {
            case 0:
                SemanticsPropertyReceiver info = (SemanticsPropertyReceiver) input;
                // Kind 0 sets the content description from packageName and the state description
                // from packageManager, reading both as Strings.
                SemanticsPropertiesKt.setContentDescription(info, (String) this.packageName);
                SemanticsPropertiesKt.setStateDescription(info, (String) this.packageManager);
                return Unit.INSTANCE;
            case 1:
                ApplicationInfo applicationInfo = (ApplicationInfo) input;
                String pkg = applicationInfo.packageName;
                String label = ((PackageManager) this.packageManager).getApplicationLabel(applicationInfo).toString();
                // A blank label falls back to the package name, so an app labelled "  " is shown
                // under its package name. The stored packageName string is passed as the second
                // argument of isRussianPackage.
                return new ExcludeAppRow(pkg, StringsKt.isBlank(label) ? pkg : label,
                    RuSplitTunnel.INSTANCE.staysInTunnel(pkg), RuSplitTunnel.INSTANCE.isRussianPackage(pkg, (String) this.packageName));
            default:
                ActivityResult result = (ActivityResult) input;
                // Only RESULT_OK leads to connect; every other result code, including a cancelled
                // request, calls permissionDenied.
                if (result.getResultCode() == Activity.RESULT_OK) VpnSessionMonitor.INSTANCE.connect((DubnaApp) this.packageName, (Function0) this.packageManager);
                else VpnSessionMonitor.INSTANCE.permissionDenied();
                return Unit.INSTANCE;
        }
    }
}
