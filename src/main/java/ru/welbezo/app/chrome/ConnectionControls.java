/*
 * Reads and toggles three connection options for this app: always-on VPN, blocking traffic without
 * VPN (lockdown), and exemption from battery optimization. Lockdown counts as on only together
 * with always-on. Both are written directly to secure system settings; when writing always-on
 * fails, the user is sent to the system VPN screen instead. The battery exemption is never written
 * directly: apply opens either the request dialog or the exemption list. A private preference
 * mirrors the last successful always-on write and is read only when the secure setting cannot be
 * read.
 */
package ru.welbezo.app.chrome;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.PowerManager;
import android.provider.Settings;

public final class ConnectionControls {

    /**
     * Any kind other than BLOCK or BATTERY is handled like ALWAYS by both on and apply.
     */
    public static final int ALWAYS = 0;
    public static final int BLOCK = 1;
    public static final int BATTERY = 2;

    private static final String PREFS = "connection_controls";
    private static final String ALWAYS_KEY = "always_on";
    private static final String ALWAYS_ON = "always_on_vpn_app";
    private static final String LOCKDOWN = "always_on_vpn_lockdown";

    private ConnectionControls() {
    }

    public static boolean on(Context context, int kind) {
        if (context == null) return false;
        Context app = context.getApplicationContext();
        if (kind == BATTERY) return ignoringBattery(app);
        if (kind == BLOCK) return alwaysOn(app) && lockdown(app);
        return alwaysOn(app);
    }

    public static void apply(Context context, int kind, boolean enable) {
        if (context == null) return;
        Context app = context.getApplicationContext();
        if (kind == BATTERY) {
            if (enable) {
                if (!ignoringBattery(app)) requestBattery(context);
            } else if (ignoringBattery(app)) {
                openBatteryList(context);
            }
            return;
        }
        if (kind == BLOCK) {
            // Turning blocking on first needs always-on. Lockdown is written whether or not that
            // succeeded, and turning blocking off leaves always-on untouched.
            if (enable && !writeAlways(app, true)) openVpnSettings(context);
            writeLockdown(app, enable);
            return;
        }
        if (!writeAlways(app, enable)) openVpnSettings(context);
        // Turning always-on off also writes lockdown off.
        if (!enable) writeLockdown(app, false);
    }

    private static boolean alwaysOn(Context context) {
        try {
            String name = Settings.Secure.getString(context.getContentResolver(), ALWAYS_ON);
            return context.getPackageName().equals(name);
        } catch (RuntimeException ignored) {
            return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                    .getBoolean(ALWAYS_KEY, false);
        }
    }

    private static boolean lockdown(Context context) {
        try {
            return Settings.Secure.getInt(context.getContentResolver(), LOCKDOWN, 0) == 1;
        } catch (RuntimeException ignored) {
            return false;
        }
    }

    private static boolean writeAlways(Context context, boolean enable) {
        try {
            boolean ok = Settings.Secure.putString(context.getContentResolver(), ALWAYS_ON,
                    enable ? context.getPackageName() : null);
            if (ok) rememberAlways(context, enable);
            return ok;
        } catch (RuntimeException ignored) {
            return false;
        }
    }

    private static void rememberAlways(Context context, boolean enable) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .edit().putBoolean(ALWAYS_KEY, enable).commit();
    }

    private static void openVpnSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_VPN_SETTINGS)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (RuntimeException ignored) {
        }
    }

    private static void writeLockdown(Context context, boolean enable) {
        try {
            Settings.Secure.putInt(context.getContentResolver(), LOCKDOWN, enable ? 1 : 0);
        } catch (RuntimeException ignored) {
        }
    }

    private static boolean ignoringBattery(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return pm != null && pm.isIgnoringBatteryOptimizations(context.getPackageName());
    }

    private static void requestBattery(Context context) {
        Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
                Uri.parse("package:" + context.getPackageName()))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (RuntimeException ignored) {
        }
    }

    private static void openBatteryList(Context context) {
        Intent intent = new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (RuntimeException ignored) {
        }
    }
}
