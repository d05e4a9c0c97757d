/*
 * Checks RecoveryBackoff: a retry is allowed once the unhealthy state has lasted 1000 ms, and each
 * attempt lengthens the wait before the next one.
 */
package ru.welbezo.app.vpn

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class RecoveryBackoffTest {
    @Test
    fun retriesOnlyAfterUnhealthyGraceAndBacksOff() {
        val b = RecoveryBackoff()
        assertFalse(b.shouldRetry(0, true, false, false))
        assertFalse(b.shouldRetry(999, true, false, false))
        assertTrue(b.shouldRetry(1000, true, false, false))
        // After an attempt at 1000, the next retry is allowed at 1300, 300 ms later. After one at
        // 1300, it waits 600 ms until 1900, so the wait doubles.
        b.attempted(1000, false)
        assertFalse(b.shouldRetry(1299, true, false, false))
        assertTrue(b.shouldRetry(1300, true, false, false))
        b.attempted(1300, false)
        assertFalse(b.shouldRetry(1899, true, false, false))
        assertTrue(b.shouldRetry(1900, true, false, false))
        // blocked retries keep the unhealthy clock running; a healthy tick clears everything
        assertFalse(b.shouldRetry(2000, true, true, false))
        assertFalse(b.shouldRetry(2000, false, false, true))
        assertTrue(b.shouldRetry(2800, true, false, true))
    }
}
