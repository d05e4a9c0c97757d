/*
 * Renders the beta sign and the version label shown beside the logo, and derives their sizes and
 * offsets from the logo font size. Each composable opens its own restart group and registers a
 * Restart or Edge callback that reruns it with the same arguments, so Compose can redraw one badge
 * alone. Colours are raw ARGB longs converted through ThemePalette.fromArgb. homeScale is shared
 * state: homeScale(float) sets it, and homeLogo and homeVersion read it.
 */
package ru.welbezo.app.ui;

import androidx.compose.ui.text.font.FontWeight;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ScopeUpdateScope;

import kotlin.Unit;

import androidx.compose.ui.Modifier;

import androidx.compose.foundation.layout.BoxScopeInstance;
import androidx.compose.ui.Alignment;

import kotlin.jvm.functions.Function2;

import androidx.compose.ui.unit.TextUnitKt;

import ru.welbezo.app.BuildConfig;
import ru.welbezo.app.ui.theme.AcornFonts;

/** Бета-знак и подпись версии рядом с логотипом. */
public final class BrandBadges {
    private BrandBadges() {}

    static final long INK = 4280492837L;
    static final long MUTED = 4287532691L;

    static final long PRIMARY = 4294217800L;
    static final long color(long argb) {
        return ThemePalette.fromArgb(argb);
    }

    /** Размер в sp, упакованный в TextUnit. */
    static final long sp(float value) {
        return TextUnitKt.getSp(value);
    }

    public static final float SPLASH_SP = 48.0f;
    public static final float SPLASH_GAP = 92.0f;
    public static final float LOGO_PER_SP = 1.6f;
    public static final float VERSION_SP = 12.0f;
    public static final float HOME_TITLE_SP = 30.0f;
    public static final float HOME_SP = 40.0f;
    static final String BETA = "\u03b2";
    private static final int TEXT_DEFAULTS = 117648;

    /** «v» и версия сборки; пусто, если версии нет. */
    public static String versionLabel() {
        String v = BuildConfig.VERSION_NAME;
        // Example: a version name of 1.2 gives "v1.2".
        return (v == null || v.isEmpty()) ? "" : "v" + v;
    }

    /** Бета-знак на главном экране. */
    public static void homeBeta(Composer composer) {
        beta(composer, HOME_SP);
    }

    /** Бета-знак размером sizeSp. */
    public static void beta(Composer $composer, final float sizeSp) {
        Composer $composer2 = $composer.startRestartGroup(BETA_GROUP);
        // The padding and the second size argument scale with sizeSp, at 0.15 and 1.25 times. At
        // 40 sp they are 6 and 50.
        Bridge.text(BrandBadges.BETA, Bridge.padding(Modifier.Companion, 0.0f, 0.0f, 0.15f * sizeSp, 0.0f), BrandBadges.color(PRIMARY), sizeSp, new FontWeight(800), null, 1.25f * sizeSp, 1, false, 1, 0, $composer2, 0, 0);
        ScopeUpdateScope it = $composer2.endRestartGroup();
        if (it != null) {
            // Restart carries kind BETA and the size, so a recomposition redraws the same sign.
            it.updateScope(new Restart(Restart.BETA, sizeSp));
        }
    }

    /** Бета-знак по размеру шрифта логотипа. */
    public static void lockupBeta(Composer composer, float logoSize) {
        beta(composer, badgeSp(logoSize));
    }

    public static void edge(final boolean end, Composer $composer) {
        Composer $composer2 = $composer.startRestartGroup(EDGE_GROUP);
        Modifier modifier = Bridge.padding(Modifier.Companion, 14.0f, 2.0f, 14.0f, 0.0f);
        // The alignment takes effect inside a Box: top end when end is true, top centre otherwise.
        Modifier aligned = BoxScopeInstance.INSTANCE.align(modifier, end ? Alignment.Companion.getTopEnd() : Alignment.Companion.getTopCenter());
        Bridge.text(BrandBadges.versionLabel(), aligned, BrandBadges.color(MUTED), VERSION_SP, new FontWeight(500), AcornFonts.INSTANCE.getSans(), 1.25f * VERSION_SP, 1, false, 1, 0, $composer2, 0, 0);
        ScopeUpdateScope it = $composer2.endRestartGroup();
        if (it != null) {
            it.updateScope(new Edge(end));
        }
    }

    public static float logoFor(float feedSp) {
        // The logo size is the feed size times 1.6, rounded down: 30 gives 48 and 12 gives
        // floor(19.2) = 19.
        return (float) Math.floor(feedSp * LOGO_PER_SP);
    }

    public static float versionSp(float logoSize) {
        float sp = logoSize * 0.5f;
        // Half the logo size, clamped to 11..13: 48 gives 13 and 20 gives 11.
        return sp < 11.0f ? 11.0f : Math.min(sp, 13.0f);
    }

    public static float badgeSp(float logoSize) {
        float sp = logoSize * 2.0f;
        // Twice the logo size, clamped to 36..44: 48 gives 44, 20 gives 40 and 16 gives 36.
        return sp < 36.0f ? 36.0f : Math.min(sp, 44.0f);
    }

    /** Масштаб заголовка главного экрана. */
    static volatile float homeScale = 1.0f;
    /**
     * Replaces the scale shared by homeLogo and homeVersion. The field is volatile, so a write
     * from another thread is visible to the next read.
     */
    public static void homeScale(float sp) {
        homeScale = sp;
    }

    public static float homeLogo(float uncappedDp) {
        // Caps the requested size at the scaled home title logo. At scale 1 the cap is floor(30 ×
        // 1.6) = 48, so 60 becomes 48 and 40 stays 40.
        return Math.min(uncappedDp, logoFor(homeScale * HOME_TITLE_SP));
    }

    /** Версия под логотипом главного экрана. */
    public static void homeVersion(Composer composer) {
        // Shifts the version up by half of the logo height minus 15. At scale 1 the offset is -(48
        // - 15) / 2 = -16.5.
        version(composer, VERSION_SP, -((logoFor(homeScale * HOME_TITLE_SP) - 15.0f) / 2.0f));
    }

    /** Версия по размеру шрифта логотипа, выровненная относительно его высоты. */
    public static void lockupVersion(Composer composer, float logoSize) {
        float sizeSp = versionSp(logoSize);
        // The offset is half the gap between the derived logo size and 1.25 times the version
        // size. Logo 48 gives size 13, floor(76.8) = 76, and -(76 - 16.25) / 2 = -29.875.
        version(composer, sizeSp, -((logoFor(logoSize) - 1.25f * sizeSp) / 2.0f));
    }

    public static void version(Composer composer, float sizeSp) {
        version(composer, sizeSp, 0.0f);
    }

    static void version(Composer $composer, final float sizeSp, final float offsetY) {
        Composer $composer2 = $composer.startRestartGroup(VERSION_GROUP);
        Modifier modifier = Bridge.padding(Modifier.Companion, 0.5f * sizeSp, 0.0f, 0.0f, 0.0f);
        // A zero offset skips the offset modifier, so version(composer, size) gets only the
        // padding.
        if (offsetY != 0.0f) {
            modifier = Bridge.offset(modifier, 0.0f, offsetY);
        }
        Bridge.text(BrandBadges.versionLabel(), modifier, BrandBadges.color(MUTED), sizeSp, new FontWeight(500), AcornFonts.INSTANCE.getSans(), 1.25f * sizeSp, 1, false, 1, 0, $composer2, 0, 0);
        ScopeUpdateScope it = $composer2.endRestartGroup();
        if (it != null) {
            it.updateScope(new Restart(Restart.VERSION, sizeSp, offsetY));
        }
    }

    /** Пустая группа заставки: только регистрирует перезапуск. */
    public static void splash(Composer $composer) {
        // Opens and at once closes the group, so nothing is drawn. The callback just reruns
        // splash.
        ScopeUpdateScope it = $composer.startRestartGroup(SPLASH_GROUP).endRestartGroup();
        if (it != null) {
            it.updateScope(new Restart(Restart.SPLASH, SPLASH_SP));
        }
    }

    private static final int EDGE_GROUP = 1511918340;

    /** Перезапуск {@link #edge}. */
    static final class Edge implements Function2 {
        private final boolean end;

        Edge(final boolean end) {
            this.end = end;
        }

        @Override
        public Object invoke(Object $composer, Object changed) {
            BrandBadges.edge(end, (Composer) $composer);
            return Unit.INSTANCE;
        }
    }

    private static final int BETA_GROUP = 1511918337;

    /**
     * Restart callback shared by beta, version and splash. kind picks the composable, and textSp
     * and offsetY carry its arguments.
     */
    static final class Restart implements Function2 {
        static final int VERSION = 1;
        static final int SPLASH = 2;
        static final int BETA = 0;

        private final int kind;
        private final float textSp;
        private final float offsetY;

        Restart(final int kind, final float textSp) {
            this(kind, textSp, 0.0f);
        }

        Restart(final int kind, final float textSp, final float offsetY) {
            this.kind = kind;
            this.textSp = textSp;
            this.offsetY = offsetY;
        }

        @Override
        public Object invoke(Object $composer, Object changed) {
            Composer composer = (Composer) $composer;
            if (kind == BETA) {
                BrandBadges.beta(composer, textSp);
            } else if (kind == VERSION) {
                BrandBadges.version(composer, textSp, offsetY);
            } else {
                BrandBadges.splash(composer);
            }
            return Unit.INSTANCE;
        }
    }

    private static final int VERSION_GROUP = 1511918338;

    private static final int SPLASH_GROUP = 1511918339;
}
