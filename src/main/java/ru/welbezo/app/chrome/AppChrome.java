/*
 * Installs per-activity chrome: a splash fade-out, a themed window background, a full-size rain
 * layer behind the content, the API cache and other helpers, plus a clipboard check each time the
 * window regains focus. offerClipboard turns a copied login code into a deep link and hands it to
 * LoginLink.offer through reflection. askOverlayOnce asks for overlay permission after a delay, at
 * most once per install.
 */
package ru.welbezo.app.chrome;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.PathInterpolator;
import android.widget.FrameLayout;
import android.window.SplashScreen;
import android.window.SplashScreenView;

import java.util.Locale;

import ru.welbezo.app.ui.ThemePalette;
import ru.welbezo.app.vpn.DynamicIsland;

public final class AppChrome {

    static final String PREFS = "dubna_island";
    static final String KEY_ASKED = "overlay_asked";
    static final long SPLASH_EXIT_MS = 160L;
    static final long ASK_DELAY_MS = 1200L;

    /**
     * Trimmed text of the last clip that produced an offer. An equal clip is skipped afterwards,
     * so one copy is offered once per process rather than on every focus change.
     */
    private static String lastClip;

    private AppChrome() {}

    static void offerClipboard(Activity a) {
        try {
            ClipboardManager cb = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
            if (cb == null || !cb.hasPrimaryClip()) return;
            ClipData data = cb.getPrimaryClip();
            if (data == null || data.getItemCount() == 0) return;
            CharSequence s = data.getItemAt(0).coerceToText(a);
            if (s == null || s.length() > 80) return;
            String text = s.toString().trim();
            if (text.equals(lastClip)) return;
            // Spaces and hyphens are stripped and letters upper-cased before matching. For
            // example, "dub-abcd efgh ijkl" becomes "DUBABCDEFGHIJKL", which is DUB followed by
            // twelve characters, so it passes.
            String norm = text.replaceAll("[\\s-]", "").toUpperCase(Locale.ROOT);
            if (!norm.matches("DUB[0-9A-Z]{12}")) return;
            lastClip = text;
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("welbezo://login/" + norm));
            // Any failure here, such as the class not being found, lands in the catch and no offer
            // is made.
            Class.forName("ru.welbezo.app.ui.LoginLink").getMethod("offer", Intent.class)
                    .invoke(null, new Object[]{intent});
        } catch (Exception ignored) {
        }
    }

    static void softSplashExit(Activity a) {
        // The exit-animation listener needs API 31; older versions keep the system splash exit.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) return;
        try {
            a.getSplashScreen().setOnExitAnimationListener(new SplashScreen.OnExitAnimationListener() {
                @Override
                public void onSplashScreenExit(SplashScreenView view) {
                    PathInterpolator ease = new PathInterpolator(0.2f, 0f, 0f, 1f);
                    // Once this listener is set, the app must remove the splash view itself, so
                    // removal runs when the 160 ms fade ends.
                    view.animate().alpha(0f).setDuration(SPLASH_EXIT_MS).setInterpolator(ease)
                            .withEndAction(new Runnable() {
                                @Override public void run() { view.remove(); }
                            })
                            .start();
                }
            });
        } catch (RuntimeException ignored) {
        }
    }

    public static void install(Activity a) {
        SpeedEntry.install(a);
        VersionPin.install(a);
        softSplashExit(a);
        DynamicIsland.host(a);
        // The cache is initialized on every install, which also clears the account and traffic
        // entries.
        ApiCache.init(a);
        a.getWindow().getDecorView().getViewTreeObserver()
                .addOnWindowFocusChangeListener(new ViewTreeObserver.OnWindowFocusChangeListener() {
                    @Override public void onWindowFocusChanged(boolean hasFocus) {
                        if (hasFocus) offerClipboard(a);
                    }
                });
        a.getWindow().setBackgroundDrawable(new ColorDrawable(ThemePalette.argb(-13882064)));
        View content = a.findViewById(android.R.id.content);
        if (content instanceof FrameLayout) {
            final MatrixRain rain = new MatrixRain(a);
            FrameLayout frame = (FrameLayout) content;
            // Index 0 puts the rain layer behind every child already in the content frame.
            frame.addView(rain, 0, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            // Keeps the rain layer's explicit size equal to the frame's size. The comparison skips
            // re-setting equal params, which would otherwise request another layout on every
            // layout change.
            content.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                                     int oLeft, int oTop, int oRight, int oBottom) {
                    int w = right - left, h = bottom - top;
                    ViewGroup.LayoutParams lp = rain.getLayoutParams();
                    if (w > 0 && h > 0 && (lp.width != w || lp.height != h)) {
                        lp.width = w;
                        lp.height = h;
                        rain.setLayoutParams(lp);
                    }
                }
            });
        }
    }

    static void askOverlayOnce(final Activity a, View root) {
        final Context app = a.getApplicationContext();
        final SharedPreferences prefs = app.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // The method returns early if the island is off, the permission is already granted, the
        // user was already asked, or there is no view to post on.
        if (!DynamicIsland.isEnabled(app) || Settings.canDrawOverlays(app)
                || prefs.getBoolean(KEY_ASKED, false) || root == null) return;
        root.postDelayed(new Runnable() {
            @Override public void run() {
                // Both conditions are checked again after the delay, since the activity may be
                // closing or the permission may have been granted meanwhile.
                if (a.isFinishing() || Settings.canDrawOverlays(app)) return;
                // The flag is saved before launching, so a launch that throws still counts as
                // asked.
                prefs.edit().putBoolean(KEY_ASKED, true).apply();
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + app.getPackageName()));
                try { a.startActivity(intent); } catch (RuntimeException ignored) {}
            }
        }, ASK_DELAY_MS);
    }
}
