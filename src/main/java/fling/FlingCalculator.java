/*
 * Estimates fling distance and duration from a start velocity, using the given friction and a
 * deceleration constant scaled by screen density.
 */
package fling;

import unit.DisplayDensity;

public final class FlingCalculator {
    public final float flingFriction;
    public final float decelerationRate;

    public FlingCalculator(float flingFriction, DisplayDensity displayDensity) {
        this.flingFriction = flingFriction;
        float density = displayDensity.density();
        // physical deceleration coefficient scaled by density
        this.decelerationRate = density * 386.0878f * 160.0f * 0.84f;
    }

    public final FlingInfo flingInfo(float velocity) {
        double velocityLog = velocityLog(velocity);
        double decayRate = FlingDecay.rate;
        double decayRateMinusOne = decayRate - 1.0d;
        return new FlingInfo(velocity, (float) (Math.exp((decayRate / decayRateMinusOne) * velocityLog) * (this.flingFriction * this.decelerationRate)), (long) (Math.exp(velocityLog / decayRateMinusOne) * 1000.0d));
    }

    /**
     * Takes the log of |velocity| times 0.35 over friction times deceleration, so the velocity's
     * sign is dropped and zero velocity gives negative infinity.
     */
    public final double velocityLog(float velocity) {
        return Math.log((double) (Math.abs(velocity) * 0.35f) / (this.flingFriction * this.decelerationRate));
    }
}
