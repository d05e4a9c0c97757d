package ru.welbezo.app.ui;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import ru.welbezo.app.DubnaApp;

/**
 * The field names fit kind 1 only. Kind 0 keeps two Strings in them. Any other kind keeps a
 * DubnaApp in packageName and a b2.a_2 in packageManager.
 */
public final class PackageLambda implements b2.c_2 {
    public final int kind;
    public final Object packageName;
    public final Object packageManager;

    /**
     * Always kind 1. The manager comes first here but last in the general constructor.
     */
    public PackageLambda(PackageManager packageManager, String packageName) {
        this.kind = 1;
        this.packageManager = packageManager;
        this.packageName = packageName;
    }

    /**
     * Any kind. The caller must pass the types that kind's case casts to.
     */
    public PackageLambda(Object packageName, int kind, Object packageManager) {
        this.kind = kind;
        this.packageName = packageName;
        this.packageManager = packageManager;
    }

    @Override
    public Object invoke(Object input) {
        switch (this.kind) {
            case 0:
                G0.w_2 info = (G0.w_2) input;
                return AcornConnectionControlKt.applyConnectSemantics(
                    (String) this.packageName,
                    (String) this.packageManager,
                    info);
            case 1:
                ApplicationInfo applicationInfo = (ApplicationInfo) input;
                return ExcludeAppsScreenKt.toExcludeAppRow(
                    (PackageManager) this.packageManager,
                    (String) this.packageName,
                    applicationInfo);
            default:
                f.a_2 result = (f.a_2) input;
                return HomeScreenKt.onPermissionResult(
                    (DubnaApp) this.packageName,
                    (b2.a_2) this.packageManager,
                    result);
        }
    }
}
