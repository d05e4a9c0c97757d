/*
 * Holds the chosen theme mode, saved as the int "mode" in private preferences, and keeps
 * ThemePalette.light and UiStrings.english in line with the current configuration. initialize()
 * must run before set() can save anything. It loads the mode and registers one configuration
 * listener on the application context. set() saves a new mode and, when a live activity is
 * attached, plays SectionMotion.cover before recreating it. bars() paints the window and system
 * bars from the palette.
 */
package ru.welbezo.app.ui;

import android.app.Activity;
import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.View;
import android.view.WindowInsetsController;

import java.lang.ref.WeakReference;

/**
 * Тема приложения: системная — 0, светлая — 1, тёмная — 2.
 * Выбор живёт в SharedPreferences {@code dubna_appearance}.
 * Смена темы пересоздаёт активити.
 */
public final class ThemeStore {
    public static final int SYSTEM = 0;
    public static final int LIGHT = 1;
    public static final int DARK = 2;

    private static SharedPreferences prefs;
    private static int mode = SYSTEM;
    /** Активити из последнего {@link #attach}. */
    private static WeakReference<Activity> activity = new WeakReference<>(null);
    /**
     * Guards the one-time callback registration, since initialize() runs on every attach().
     */
    private static boolean observing;

    private ThemeStore() { }

    /** Привязывает активити и запоминает, открыт ли экран темы, чтобы восстановить его после пересоздания. */
    public static void attach(Activity screen) {
        // Runs before the new activity binds its theme state, so a theme screen that was open is
        // reopened after recreation.
        ThemeHost.keepOpen();
        activity = new WeakReference<>(screen);
        initialize(screen);
    }

    public static void initialize(Context context) {
        Context applicationContext = context.getApplicationContext();
        UiStrings.app = applicationContext;
        ReferralInvite.initialize(applicationContext);
        prefs = applicationContext.getSharedPreferences("dubna_appearance", Context.MODE_PRIVATE);
        // A missing or out-of-range stored value reads as SYSTEM.
        mode = normalize(prefs.getInt("mode", SYSTEM));
        updatePalette(context.getResources().getConfiguration());
        if (!observing) {
            observing = true;
            applicationContext.registerComponentCallbacks(new ComponentCallbacks() {
                @Override
                public void onConfigurationChanged(Configuration configuration) {
                    updatePalette(configuration);
                }

                @Override
                public void onLowMemory() { }
            });
        }
    }

    private static void updatePalette(Configuration configuration) {
        // Only the first locale counts. A primary language of "en" sets the English flag, and any
        // other language clears it.
        UiStrings.english = "en".equals(configuration.getLocales().get(0).getLanguage());
        boolean system = (configuration.uiMode & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_YES;
        // Пересчитывается при каждой смене конфигурации.
        ThemePalette.light = ThemePalette.resolve(mode, system);
    }

    private static int normalize(int value) {
        // Values outside 0..2 fall back to SYSTEM, so 5 or -1 gives 0.
        return value < SYSTEM || value > DARK ? SYSTEM : value;
    }

    public static int get() {
        return mode;
    }

    public static void set(int next) {
        next = normalize(next);
        // Choosing the current mode again does nothing, so no recreate happens.
        if (mode == next) return;
        mode = next;
        // If initialize() has not run, the new mode is kept in memory only.
        if (prefs != null) prefs.edit().putInt("mode", next).apply();
        Activity screen = activity.get();
        // Without a live activity the new mode is stored, but the screen is not rebuilt.
        if (screen == null || screen.isFinishing()) return;
        updatePalette(screen.getResources().getConfiguration());
        // Posted to the decor view, so the work runs from its queue after the current call. Each
        // step checks the activity again, since it may finish in between.
        screen.getWindow().getDecorView().post(() -> {
            if (screen.isFinishing() || screen.isDestroyed()) return;
            // Сначала SectionMotion.cover, затем пересоздание активити.
            SectionMotion.cover(screen, () -> {
                if (screen.isFinishing() || screen.isDestroyed()) return;
                screen.recreate();
            });
        });
    }

    /**
     * Красит фон окна и системные панели в цвет текущей темы и выбирает
     * светлые или тёмные значки панелей.
     */
    public static void bars(Activity screen) {
        int background = ThemePalette.background();
        screen.getWindow().setBackgroundDrawable(new ColorDrawable(background));
        screen.getWindow().setStatusBarColor(background);
        screen.getWindow().setNavigationBarColor(background);
        View decor = screen.getWindow().getDecorView();
        // Both light-icon flags are cleared first, so switching to dark removes them.
        int visibility = decor.getSystemUiVisibility()
                & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                & ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
        if (ThemePalette.light) {
            visibility |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
        }
        decor.setSystemUiVisibility(visibility);
        // On API 30+ the mask covers both appearance bits, so passing 0 clears them for the dark
        // theme.
        if (Build.VERSION.SDK_INT >= 30 && screen.getWindow().getInsetsController() != null) {
            screen.getWindow().getInsetsController().setSystemBarsAppearance(
                    ThemePalette.light
                            ? WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
                            | WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS
                            : 0,
                    WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
                            | WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS);
        }
        // Отключаем принудительную тёмную тему системы (API 29+).
        if (Build.VERSION.SDK_INT >= 29) {
            decor.setForceDarkAllowed(false);
        }
        SectionMotion.install(screen);
    }

    public static String label() {
        // mode only ever holds normalized values, and SYSTEM is the fallback label.
        return mode == LIGHT
                ? UiStrings.t("Светлая")
                : mode == DARK ? UiStrings.t("Тёмная") : UiStrings.t("Системная");
    }
}
