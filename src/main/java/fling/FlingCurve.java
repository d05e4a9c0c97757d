/*
 * Precomputes a 101-entry table by solving one cubic curve for its parameter at each fraction
 * i/100 and evaluating a second cubic at that parameter. Lookups then interpolate linearly between
 * neighbouring entries.
 */
package fling;

import ranges.RangeUtils;

public abstract class FlingCurve {
    public static final float[] splineSamples = new float[101];

    // Samples two cubic curves by bisection for 100 evenly spaced targets.
    static {
        float[] timeSamples = new float[101];
        // low and lowY live outside the loop, so each bisection starts from the lower bound found
        // for the previous, smaller target.
        float low = 0.0f;
        float lowY = 0.0f;
        for (int i = 0; i < 100; i++) {
            float target = (float) i / 100;
            float high = 1.0f;
            float x;
            float oneMinusX;
            float coef;
            float cube;
            // Bisects the parameter between low and high until the curve value lies within 1e-5 of
            // target; at i 0 the first try, x 0.5, gives 0.321875, which is above 0, so high drops
            // to 0.5.
            while (true) {
                float half = (high - low) / 2.0f;
                x = half + low;
                oneMinusX = 1.0f - x;
                coef = 3.0f * x * oneMinusX;
                cube = x * x * x;
                float tangent = (0.175f * oneMinusX) + (0.35000002f * x);
                float value = (tangent * coef) + cube;
                if (Math.abs(value - target) < 1.0E-5d) {
                    break;
                }
                if (value > target) {
                    high = x;
                } else {
                    low = x;
                }
            }
            splineSamples[i] = ((0.5f * oneMinusX) + x) * coef + cube;
            float highY = 1.0f;
            float y;
            float oneMinusY;
            float coefY;
            float cubeY;
            while (true) {
                float halfY = (highY - lowY) / 2.0f;
                y = halfY + lowY;
                oneMinusY = 1.0f - y;
                coefY = 3.0f * y * oneMinusY;
                cubeY = y * y * y;
                float tangentY = (0.5f * oneMinusY) + y;
                float valueY = (tangentY * coefY) + cubeY;
                if (Math.abs(valueY - target) < 1.0E-5d) {
                    break;
                }
                if (valueY > target) {
                    highY = y;
                } else {
                    lowY = y;
                }
            }
            timeSamples[i] = ((oneMinusY * 0.175f) + (y * 0.35000002f)) * coefY + cubeY;
        }
        // The loop fills only indices 0 to 99, so the end point is set to exactly 1.
        timeSamples[100] = 1.0f;
        splineSamples[100] = 1.0f;
    }

    public static final FlingResult lookupFling(float fraction) {
        float velocityCoefficient = 0.0f;
        float clamped = RangeUtils.clamp(fraction, 0.0f, 1.0f);
        float distanceCoefficient = 1.0f;
        // A fraction at or above 1 gives index 100, which skips interpolation and returns distance
        // 1 with velocity 0. For 0.257 the index is 25 and the slope is 100 times samples[26]
        // minus samples[25]; distance is samples[25] plus 0.007 times that slope.
        int index = (int) (100 * clamped);
        if (index < 100) {
            float startT = index / 100.0f;
            int next = index + 1;
            float[] samples = splineSamples;
            float start = samples[index];
            velocityCoefficient = (samples[next] - start) / ((next / 100.0f) - startT);
            distanceCoefficient = ((clamped - startT) * velocityCoefficient) + start;
        }
        return new FlingResult(distanceCoefficient, velocityCoefficient);
    }
}
