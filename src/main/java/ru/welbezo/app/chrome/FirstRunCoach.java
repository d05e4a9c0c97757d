/*
 * After a 1.5 s delay, picks at most one setup screen and launches it. The steps are checked in
 * order: overlay permission, the island's accessibility service, battery exemption and always-on
 * VPN. Each step is offered at most once per install: its flag is set as soon as the step is
 * chosen, whether or not the user completes it. Later calls move on to the next step that is still
 * pending.
 */
package ru.welbezo.app.chrome;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.View;
import android.widget.Toast;

import ru.welbezo.app.vpn.DynamicIsland;

public final class FirstRunCoach {

    static final String PREFS = "dubna_coach";

    private FirstRunCoach() {
    }

    public static void offer(Activity activity, View root) {
        if (root == null || activity.isFinishing()) return;
        root.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing()) return;
                Intent next = next(activity);
                if (next == null) return;
                try {
                    activity.startActivity(next);
                } catch (RuntimeException ignored) {
                }
            }
        }, 1500L);
    }

    static Intent next(Context ctx) {
        Context app = ctx.getApplicationContext();
        String pkg = app.getPackageName();
        SharedPreferences prefs = app.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (!Settings.canDrawOverlays(app) && DynamicIsland.isEnabled(app) && once(prefs, "overlay")) {
            return new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + pkg));
        }
        // This step needs overlay access already granted and the island not drawn above the status
        // bar; the toast tells the user which service to turn on.
        if (Settings.canDrawOverlays(app) && DynamicIsland.isEnabled(app)
                && !DynamicIsland.aboveStatusBar() && once(prefs, "island_access")) {
            Toast.makeText(app, "Включите «Остров Дубна VPN» — тогда остров можно нажимать", Toast.LENGTH_LONG).show();
            return new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
        }
        PowerManager pm = (PowerManager) app.getSystemService(Context.POWER_SERVICE);
        if (pm != null && !pm.isIgnoringBatteryOptimizations(pkg) && once(prefs, "battery")) {
            return new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, Uri.parse("package:" + pkg));
        }
        String alwaysOn = null;
        // Tells a failed read apart from an unset value. When the setting can't be read, the step
        // is skipped without spending its flag.
        boolean readable = false;
        try {
            alwaysOn = Settings.Secure.getString(app.getContentResolver(), "always_on_vpn_app");
            readable = true;
        } catch (RuntimeException ignored) {
        }
        // once() is evaluated last, so the flag is spent only when the other conditions hold.
        if (readable && !pkg.equals(alwaysOn) && once(prefs, "always_on")) {
            return new Intent(Settings.ACTION_VPN_SETTINGS);
        }
        return null;
    }

    /**
     * Returns true only the first time a key is seen, and records it at that moment.
     */
    private static boolean once(SharedPreferences prefs, String shown) {
        if (prefs.getBoolean(shown, false)) return false;
        prefs.edit().putBoolean(shown, true).apply();
        return true;
    }
}
