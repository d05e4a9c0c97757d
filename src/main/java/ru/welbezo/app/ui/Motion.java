/*
 * Cubic Bézier easing curve from (0,0) to (1,1) with control points (x1, y1) and (x2, y2), plus
 * tween specs that share the EASE curve at fixed durations. transform finds the curve parameter t
 * whose x equals the input and returns that point's y.
 */
package ru.welbezo.app.ui;

import androidx.compose.animation.core.Easing;
import androidx.compose.animation.core.TweenSpec;

public final class Motion implements Easing {
    public static final Motion EASE;
    public static final int ROOT_MS = 420;
    public static final int STATUS_MS = 380;
    public static final int DOCK_MS = 320;
    public static final int TAB_MS = 460;
    private final float x1, y1, x2, y2;

    static {
        EASE = new Motion(0.32f, 0.72f, 0f, 1f);
    }

    Motion(float x1, float y1, float x2, float y2) {
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
    }

    /** Uniform tween at the shared curve. */
    public static <T> TweenSpec<T> tween(int durationMillis) {
        return new TweenSpec<>(durationMillis, 0, EASE);
    }

    public static <T> TweenSpec<T> tab() {
        return tween(TAB_MS);
    }

    public static <T> TweenSpec<T> dock() {
        return tween(DOCK_MS);
    }

    public static <T> TweenSpec<T> status() {
        return tween(STATUS_MS);
    }

    public static <T> TweenSpec<T> root() {
        return tween(ROOT_MS);
    }

    @Override
    public float transform(float x) {
        if (x <= 0f) return 0f;
        if (x >= 1f) return 1f;

        float t = x;
        // Newton–Raphson on bezierX(t) = x.
        for (int i = 0; i < 8; i++) {
            float ex = bezier(t, x1, x2) - x;
            float dx = slope(t, x1, x2);
            if (Math.abs(ex) < 1e-5f || Math.abs(dx) < 1e-6f) break;
            t -= ex / dx;
        }
        // Fall back to bisection when Newton leaves the range or misses.
        if (t < 0f || t > 1f || Math.abs(bezier(t, x1, x2) - x) > 1e-3f) {
            float lo = 0f, hi = 1f;
            t = x;
            // After the first probe at t = x, each step halves the bracket, so 24 steps pin t far
            // below the 1e-3 tolerance.
            for (int i = 0; i < 24; i++) {
                float bx = bezier(t, x1, x2);
                if (bx < x) lo = t; else hi = t;
                t = (lo + hi) * 0.5f;
            }
        }
        return bezier(t, y1, y2);
    }

    /**
     * Example at t = 0.5 with EASE: x = 0.375 × 0.32 + 0.125 = 0.245 and y = 0.375 × 0.72 + 0.375
     * + 0.125 = 0.77.
     */
    private static float bezier(float t, float c1, float c2) {
        float mt = 1f - t;
        return 3f * mt * mt * t * c1 + 3f * mt * t * t * c2 + t * t * t;
    }

    /**
     * Derivative of bezier with respect to t, used as the Newton step's divisor.
     */
    private static float slope(float t, float c1, float c2) {
        float mt = 1f - t;
        return 3f * mt * mt * c1 + 6f * mt * t * (c2 - c1) + 3f * t * t * (1f - c2);
    }
}
