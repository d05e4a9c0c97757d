/*
 * Immutable pair of distance and velocity coefficients returned by FlingCurve.lookupFling, with
 * value-based equality, hashing and text form.
 */
package fling;

import common.DataClassSupport;

public final class FlingResult {
    public final float distanceCoefficient;
    public final float velocityCoefficient;

    public FlingResult(float distanceCoefficient, float velocityCoefficient) {
        this.distanceCoefficient = distanceCoefficient;
        this.velocityCoefficient = velocityCoefficient;
    }

    /**
     * Float.compare treats NaN as equal to itself and 0.0 as different from -0.0.
     */
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof FlingResult)) {
            return false;
        }
        FlingResult flingResult = (FlingResult) other;
        if (Float.compare(this.distanceCoefficient, flingResult.distanceCoefficient) != 0) {
            return false;
        }
        return Float.compare(this.velocityCoefficient, flingResult.velocityCoefficient) == 0;
    }

    public int hashCode() {
        // The hash is the distance hash times 31 plus the velocity hash; for distance 1 and
        // velocity 0 this wraps in int arithmetic to -1333788672.
        return Float.hashCode(this.velocityCoefficient) + Float.hashCode(this.distanceCoefficient) * 31;
    }

    public String toString() {
        // Starts the text here, then finishToString receives the velocity and the closing
        // parenthesis.
        StringBuilder sb = new StringBuilder("FlingResult(distanceCoefficient=");
        sb.append(this.distanceCoefficient);
        sb.append(", velocityCoefficient=");
        return DataClassSupport.finishToString(sb, this.velocityCoefficient, ')');
    }
}
