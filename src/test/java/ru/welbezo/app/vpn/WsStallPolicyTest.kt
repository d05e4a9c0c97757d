/*
 * Checks WsStallPolicy at values just either side of each threshold.
 */
package ru.welbezo.app.vpn

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class WsStallPolicyTest {
    private val p = WsStallPolicy.INSTANCE

    @Test
    fun frozenNeedsGraceOverDropsAboveBaselineAndNoAck() {
        // Frozen at 8000 ms but not at 7999. It is also not frozen when the first count drops from
        // 11 to 10 or the second rises from 5 to 6.
        assertTrue(p.isFrozen(11, 5, 5, 3, 8_000))
        assertFalse(p.isFrozen(11, 5, 5, 3, 7_999))
        assertFalse(p.isFrozen(10, 5, 5, 3, 8_000))
        assertFalse(p.isFrozen(11, 6, 5, 3, 8_000))
    }

    @Test
    fun saturationAndReconnectThresholds() {
        // A queue of 24 is saturated and 23 is not. A reconnect needs the flag and 8000 ms.
        assertTrue(p.queueSaturated(24))
        assertFalse(p.queueSaturated(23))
        assertTrue(p.shouldReconnect(true, 8_000))
        assertFalse(p.shouldReconnect(true, 7_999))
        assertFalse(p.shouldReconnect(false, 60_000))
    }
}
