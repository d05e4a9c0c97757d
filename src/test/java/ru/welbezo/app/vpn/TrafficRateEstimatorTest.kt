/*
 * Checks TrafficRateEstimator. The rate is smoothed between the previous estimate and the newest
 * per-second delta, and an idle second zeroes it. A counter drop or a new session restarts the
 * estimate, and the scale doubles to cover the peak.
 */
package ru.welbezo.app.vpn

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class TrafficRateEstimatorTest {
    private val s = 1_000_000_000L

    @Test
    fun smoothingMixesOldAndNewAndIdleDropsToZero() {
        val e = TrafficRateEstimator()
        e.sample(0, 0, s)
        assertEquals(1_000L, e.sample(1_000, 0, 2 * s).rxBytesPerSecond)
        val m = e.sample(3_000, 0, 3 * s)
        // The new delta is 2000 per second, and 1450 lies 45% of the way from the old 1000 toward
        // it. The peak takes the raw 2000.
        assertEquals(1_450L, m.rxBytesPerSecond)
        assertEquals(2_000L, m.peakRxBytesPerSecond)
        assertEquals(1_450L, m.lastStableRxBytesPerSecond)
        val idle = e.sample(3_000, 0, 4 * s)
        // An unchanged counter gives 0 at once, while lastStable keeps 1450.
        assertEquals(0L, idle.rxBytesPerSecond)
        assertEquals(1_450L, idle.lastStableRxBytesPerSecond)
    }

    @Test
    fun counterDropOrNewSessionStartsOver() {
        val e = TrafficRateEstimator()
        assertTrue(e.resetForSession(1, 2))
        e.sample(0, 0, s)
        e.sample(5_000, 0, 2 * s)
        // The counter falls from 5000 to 100, so the reading is void and rate, peak and
        // last-stable all go to 0.
        val dropped = e.sample(100, 0, 3 * s)
        assertFalse(dropped.readingAvailable)
        assertEquals(0L, dropped.rxBytesPerSecond)
        assertEquals(0L, dropped.peakRxBytesPerSecond)
        assertEquals(0L, dropped.lastStableRxBytesPerSecond)
        assertTrue(e.sample(1_100, 0, 4 * s).readingAvailable)
        // Repeating the pair (1, 2) returns false and keeps the estimate. The pair (1, 3) returns
        // true, and the sample after it reads as unavailable.
        assertFalse(e.resetForSession(1, 2))
        assertTrue(e.sample(2_100, 0, 5 * s).readingAvailable)
        assertTrue(e.resetForSession(1, 3))
        assertFalse(e.sample(3_100, 0, 6 * s).readingAvailable)
    }

    @Test
    fun scaleDoublesToCoverThePeakAndShrinksAsItDecays() {
        val e = TrafficRateEstimator()
        assertEquals(125_000L, e.sample(0, 0, s).scaleBytesPerSecond)
        // A peak of 200000 per second exceeds 125000, so the scale doubles to 250000. After thirty
        // idle seconds it is back at 125000.
        assertEquals(250_000L, e.sample(200_000, 0, 2 * s).scaleBytesPerSecond)
        assertEquals(125_000L, e.sample(200_000, 0, 32 * s).scaleBytesPerSecond)
    }
}
