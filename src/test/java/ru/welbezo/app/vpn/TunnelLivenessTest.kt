/*
 * TunnelLiveness.advanced is expected true for 150 after 100 and for 30 after 20. It is expected
 * false for a first reading, a repeat and a drop.
 */
package ru.welbezo.app.vpn

import org.junit.Assert.assertEquals
import org.junit.Test

class TunnelLivenessTest {
    @Test
    fun advancesOnlyAboveTheLastReading() {
        TunnelLiveness.reset()
        val seen = listOf(100L, 150L, 150L, 20L, 30L).map { TunnelLiveness.advanced(it) }
        assertEquals(listOf(false, true, false, false, true), seen)
        TunnelLiveness.reset()
        assertEquals(false, TunnelLiveness.advanced(1_000))
    }
}
