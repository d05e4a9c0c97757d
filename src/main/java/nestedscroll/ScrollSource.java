/*
 * Receives fling events: implementers must supply flingSuspend and flingVelocity. By default,
 * prediction returns a zero packed velocity without suspending and a distance of 0.
 */
package nestedscroll;

import coroutines.Continuation;

import unit.PackedVelocity;

public interface ScrollSource {
    Object flingSuspend(long consumed, long available, Continuation continuation);

    long flingVelocity(long consumed, long available, int source);

    default Object predictFling(long available, Continuation continuation) {
        return new PackedVelocity(0L);
    }

    default long predictedDistance(long available, int source) {
        return 0L;
    }
}
