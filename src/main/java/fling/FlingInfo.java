/*
 * Immutable value holding a fling's start velocity, distance and duration, with value-based
 * equality, hashing and text form.
 */
package fling;

import common.DataClassSupport;

public final class FlingInfo {
    public final float initialVelocity;
    public final float distance;
    public final long duration;

    public FlingInfo(float initialVelocity, float distance, long duration) {
        this.initialVelocity = initialVelocity;
        this.distance = distance;
        this.duration = duration;
    }

    /**
     * Floats are compared with Float.compare, so two NaN values count as equal while 0.0 and -0.0
     * do not.
     */
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof FlingInfo)) {
            return false;
        }
        FlingInfo flingInfo = (FlingInfo) other;
        if (Float.compare(this.initialVelocity, flingInfo.initialVelocity) != 0) {
            return false;
        }
        if (Float.compare(this.distance, flingInfo.distance) != 0) {
            return false;
        }
        return this.duration == flingInfo.duration;
    }

    /**
     * Mixes the distance into 31 times the velocity hash through DataClassSupport.mixHash, then
     * adds the duration's hash.
     */
    public int hashCode() {
        return Long.hashCode(this.duration) + DataClassSupport.mixHash(this.distance, Float.hashCode(this.initialVelocity) * 31, 31);
    }

    public String toString() {
        return "FlingInfo(initialVelocity=" + this.initialVelocity + ", distance=" + this.distance + ", duration=" + this.duration + ')';
    }
}
