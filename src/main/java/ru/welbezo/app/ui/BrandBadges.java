package ru.welbezo.app.ui;

import L.u1_2;

import O.m_2;
import O.s0_2;

import O1.n_2;

import a0.l_2;
import a0.o_2;

import androidx.compose.foundation.layout.b_2;

import b2.e_2;

import r0.d_2;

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
        return d_2.Y(value, 4294967296L);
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
        // A null or empty version gives an empty label instead of a lone "v".
        return (v == null || v.isEmpty()) ? "" : "v" + v;
    }

    /** Бета-знак на главном экране. */
    public static void homeBeta(m_2 composer) {
        beta(composer, HOME_SP);
    }

    /** Бета-знак размером sizeSp. */
    public static void beta(m_2 $composer, final float sizeSp) {
        O.q_2 $composer2 = ((O.q_2) $composer).W(1511918337);
        // The right padding is 15% of the size, so 40 sp gives 6. The line height is 1.25 times
        // the size.
        u1_2.b(BrandBadges.BETA, b_2.i(l_2.a, 0.0f, 0.0f, 0.15f * sizeSp, 0.0f, 0), BrandBadges.color(4294217800L), BrandBadges.sp(sizeSp), null, new N0.B_2(800), null, 0L, null, null, BrandBadges.sp(1.25f * sizeSp), 0, false, 1, 0, null, null, $composer2, 0, 0, TEXT_DEFAULTS);
        s0_2 it = $composer2.t();
        if (it != null) {
            it.d = new Restart(0, sizeSp);
        }
    }

    /** Бета-знак по размеру шрифта логотипа. */
    public static void lockupBeta(m_2 composer, long screenWidth) {
        final float logo = U0.m_2.c(screenWidth);
        beta(composer, badgeSp(logo));
    }

    public static void edge(final boolean end, m_2 $composer) {
        O.q_2 $composer2 = ((O.q_2) $composer).W(1511918340);
        o_2 modifier = b_2.i(l_2.a, 14.0f, 2.0f, 14.0f, 0.0f, 0);
        o_2 modifierStart = androidx.compose.foundation.layout.a_2.a.a(modifier, end ? a0.b_2.f : a0.b_2.e);
        u1_2.b(BrandBadges.versionLabel(), modifierStart, BrandBadges.color(4287532691L), BrandBadges.sp(12.0f), null, new N0.B_2(500), AcornFonts.INSTANCE.getSans(), 0L, null, null, BrandBadges.sp(1.25f * 12.0f), 0, false, 1, 0, null, null, $composer2, 0, 0, TEXT_DEFAULTS);
        s0_2 it = $composer2.t();
        if (it != null) {
            it.d = new Edge(end);
        }
    }

    public static float logoFor(float feedSp) {
        // Rounded down, so feedSp 30 gives 48 and 33 gives 52 (52.8 rounded down).
        return (float) Math.floor(feedSp * LOGO_PER_SP);
    }

    public static float versionSp(float logoSize) {
        float sp = logoSize * 0.5f;
        // Clamped to 11–13 sp, so a logo of 20 gives 11, 24 gives 12 and 30 gives 13.
        return sp < 11.0f ? 11.0f : Math.min(sp, 13.0f);
    }

    public static float badgeSp(float logoSize) {
        float sp = logoSize * 2.0f;
        // Clamped to 36–44 sp, so a logo of 15 gives 36, 20 gives 40 and 30 gives 44.
        return sp < 36.0f ? 36.0f : Math.min(sp, 44.0f);
    }

    /** Масштаб заголовка главного экрана. */
    static volatile float homeScale = 1.0f;
    /**
     * Read by homeLogo and homeVersion. Changing it after they run has no effect on text already
     * laid out.
     */
    public static void homeScale(float sp) {
        homeScale = sp;
    }

    public static float homeLogo(float uncappedDp) {
        // Caps the given size at the scaled logo size, so at scale 1 the result is at most 48.
        return Math.min(uncappedDp, logoFor(homeScale * HOME_TITLE_SP));
    }

    /** Версия под логотипом главного экрана. */
    public static void homeVersion(m_2 composer) {
        // Lifts the version by half the gap between the logo and 15. At scale 1 the logo is 48, so
        // the offset is -16.5.
        version(composer, VERSION_SP, -((logoFor(homeScale * HOME_TITLE_SP) - 15.0f) / 2.0f));
    }

    /** Версия по размеру шрифта логотипа, выровненная относительно его высоты. */
    public static void lockupVersion(m_2 composer, long screenWidth) {
        final float logo = U0.m_2.c(screenWidth);
        float sizeSp = versionSp(logo);
        // Centres the version line on the logo height. A logo of 30 gives size 13, line height
        // 16.25 and logoFor 48, so the offset is -15.875.
        version(composer, sizeSp, -((logoFor(logo) - 1.25f * sizeSp) / 2.0f));
    }

    public static void version(m_2 composer, float sizeSp) {
        version(composer, sizeSp, 0.0f);
    }

    static void version(m_2 $composer, final float sizeSp, final float offsetY) {
        O.q_2 $composer2 = ((O.q_2) $composer).W(1511918338);
        o_2 modifier = b_2.i(l_2.a, 0.5f * sizeSp, 0.0f, 0.0f, 0.0f, 0);
        // A zero offset skips the extra modifier.
        if (offsetY != 0.0f) {
            modifier = b_2.b(modifier, 0.0f, offsetY);
        }
        u1_2.b(BrandBadges.versionLabel(), modifier, BrandBadges.color(4287532691L), BrandBadges.sp(sizeSp), null, new N0.B_2(500), AcornFonts.INSTANCE.getSans(), 0L, null, null, BrandBadges.sp(1.25f * sizeSp), 0, false, 1, 0, null, null, $composer2, 0, 0, TEXT_DEFAULTS);
        s0_2 it = $composer2.t();
        if (it != null) {
            it.d = new Restart(1, sizeSp, offsetY);
        }
    }

    /** Пустая группа заставки: только регистрирует перезапуск. */
    public static void splash(m_2 $composer) {
        // Draws nothing. The 48 passed to Restart is not used, since splash takes no size.
        s0_2 it = ((O.q_2) $composer).W(1511918339).t();
        if (it != null) {
            it.d = new Restart(2, 48.0f);
        }
    }

    private static final int EDGE_GROUP = 1511918340;

    /** Перезапуск {@link #edge}. */
    static final class Edge implements e_2 {
        private final boolean end;

        Edge(final boolean end) {
            this.end = end;
        }

        @Override
        public Object invoke(Object $composer, Object changed) {
            BrandBadges.edge(end, (m_2) $composer);
            return n_2.a;
        }
    }

    private static final int BETA_GROUP = 1511918337;

    /**
     * kind selects which function is re-run, and textSp and offsetY carry its arguments.
     */
    static final class Restart implements e_2 {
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
            m_2 composer = (m_2) $composer;
            if (kind == BETA) {
                BrandBadges.beta(composer, textSp);
            } else if (kind == VERSION) {
                BrandBadges.version(composer, textSp, offsetY);
            } else {
                // Any kind other than BETA or VERSION re-runs splash.
                BrandBadges.splash(composer);
            }
            return n_2.a;
        }
    }

    private static final int VERSION_GROUP = 1511918338;

    private static final int FLANK_GROUP = 1511918339;
}
