/*
 * Checks nextTrafficMetrics, which builds the next metrics from the last ones, an optional counter
 * pair, a liveness flag and the clock. A dead tunnel zeroes speeds, and a missing reading keeps
 * the last metrics for two seconds before they turn stale.
 */
package ru.welbezo.app.vpn

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class TrafficMetricsKtTest {
    @Test
    fun deadTunnelZeroesSpeedsAndMissingCountersGoStaleAfterTwoSeconds() {
        val s = 1_000_000_000L
        val last = TrafficMetrics(rxBytes = 9, rxBytesPerSecond = 500, txBytesPerSecond = 7, sampledAtNs = 10 * s, readingAvailable = true)
        val est = TrafficRateEstimator()
        assertEquals(last.copy(rxBytesPerSecond = 0, txBytesPerSecond = 0), nextTrafficMetrics(last, 1L to 2L, false, est, 11 * s))
        // 10 s to 12 s is exactly two seconds, so the last metrics stand. One nanosecond later, or
        // a clock behind sampledAtNs, gives the stale copy.
        assertEquals(last, nextTrafficMetrics(last, null, true, est, 12 * s))
        val stale = last.copy(rxBytesPerSecond = 0, txBytesPerSecond = 0, readingAvailable = false)
        assertEquals(stale, nextTrafficMetrics(last, null, true, est, 12 * s + 1))
        assertEquals(stale, nextTrafficMetrics(last, null, true, est, 9 * s))
        // The first reading into a fresh estimator only primes it, so readingAvailable stays false
        // until the second.
        assertFalse(nextTrafficMetrics(last, 100L to 0L, true, est, 13 * s).readingAvailable)
        assertTrue(nextTrafficMetrics(last, 200L to 0L, true, est, 14 * s).readingAvailable)
    }
}
