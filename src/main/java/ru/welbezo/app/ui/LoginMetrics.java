/*
 * Scales login-card spacing with screen width and sizes the logo-and-title lockup to fit. Each
 * padding ramps linearly between its min and max, and contentWidth subtracts both paddings from
 * the capped card width; lockupScale, lockupTitle and lockupWidth build on that result.
 */
package ru.welbezo.app.ui;

import androidx.compose.ui.Modifier;


/** Responsive geometry for the login card. */
public final class LoginMetrics {
    /** Outer and card padding ranges. */
    private static final float OUTER_H_MIN = 12f, OUTER_H_MAX = 28f;
    private static final float OUTER_V_MIN = 16f, OUTER_V_MAX = 36f;
    private static final float CARD_H_MIN = 18f, CARD_H_MAX = 36f;
    private static final float CARD_V_MIN = 24f, CARD_V_MAX = 40f;

    /** Shared title + logo lockup. */
    static final float TITLE_EM = 5.6f;
    static final int TITLE_SP = 22;
    static final float LOGO = 35.2f;
    static final float TITLE_PAD = 10f;
    public static final float LOCKUP_MARKS = 64f;
    public static final float CARD_MAX_WIDTH = 448f;

    /**
     * Compared against a scale by LoginLayout.compactHeader.
     */
    static final float NARROW = 360f;
    static final float MIN_SCALE = 0.62f;

    private LoginMetrics() {}

    static float ramp(float width, float min, float max) {
        // Widths at or below 320 give min, at or above 600 give max; 460 gives t = 0.5, so outer
        // horizontal padding is 12 + 16 × 0.5 = 20.
        float t = (width - 320f) / 280f;
        if (t < 0f) t = 0f;
        if (t > 1f) t = 1f;
        return min + (max - min) * t;
    }

    public static float outerPaddingH(float width) {
        return ramp(width, LoginMetrics.OUTER_H_MIN, LoginMetrics.OUTER_H_MAX);
    }

    public static float outerPaddingV(float width) {
        return ramp(width, LoginMetrics.OUTER_V_MIN, LoginMetrics.OUTER_V_MAX);
    }

    public static float cardPaddingH(float width) {
        return ramp(width, LoginMetrics.CARD_H_MIN, LoginMetrics.CARD_H_MAX);
    }

    public static float cardPaddingV(float width) {
        return ramp(width, LoginMetrics.CARD_V_MIN, LoginMetrics.CARD_V_MAX);
    }

    public static float contentWidth(float width) {
        float margin = outerPaddingH(width);
        // Example at width 460: min(460 - 40, 448) = 420, minus twice the card padding 27 gives
        // 366.
        float card = Math.min(width - margin * 2f, LoginMetrics.CARD_MAX_WIDTH);
        return card - cardPaddingH(width) * 2f;
    }

    /** Uniform scale for logo + wordmark row. */
    public static float lockupScale(float width) {
        float available = contentWidth(width) - LoginMetrics.LOCKUP_MARKS - LoginMetrics.TITLE_PAD - 1f;
        // TITLE_SP * TITLE_EM + LOGO
        float natural = 158.4f;
        float scale = available / natural;
        // Example at width 280: content 256 - 36 = 220, available 145, scale 145 / 158.4 ≈ 0.915;
        // wider screens reach 1 and stop there.
        if (scale > 1f) return 1f;
        return Math.max(scale, LoginMetrics.MIN_SCALE);
    }

    public static float lockupLogo(float width) {
        return BrandBadges.logoFor(lockupTitle(width));
    }

    public static int lockupTitle(float width) {
        // At 0.915 this gives floor(20.1) = 20; at the 0.62 floor it would be 13, so the lower
        // bound 14 wins.
        return Math.max(14, (int) Math.floor(lockupScale(width) * (float) LoginMetrics.TITLE_SP));
    }

    public static float lockupWidth(float width) {
        return lockupLogo(width) + LoginMetrics.TITLE_PAD + (float) lockupTitle(width) * LoginMetrics.TITLE_EM + LoginMetrics.LOCKUP_MARKS;
    }

    public static Modifier outer(Modifier modifier, float width) {
        return Bridge.padding(modifier, outerPaddingH(width), outerPaddingV(width));
    }

    public static Modifier card(Modifier modifier, float width) {
        return Bridge.padding(modifier, cardPaddingH(width), cardPaddingV(width));
    }
}
