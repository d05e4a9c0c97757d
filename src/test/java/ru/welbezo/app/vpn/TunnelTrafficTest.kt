/*
 * Checks TunnelTraffic.parseTunLine, which adds the receive and transmit byte fields of tun and
 * ppp interface lines into the holders it is given and sets the found flag.
 */
package ru.welbezo.app.vpn

import kotlin.jvm.internal.Ref
import org.junit.Assert.assertEquals
import org.junit.Test

class TunnelTrafficTest {
    private fun parse(vararg lines: String): Triple<Long, Long, Boolean> {
        val rx = Ref.LongRef()
        val tx = Ref.LongRef()
        val found = Ref.BooleanRef()
        lines.forEach { TunnelTraffic.parseTunLine(rx, tx, found, it) }
        return Triple(rx.element, tx.element, found.element)
    }

    @Test
    fun tunAndPppLinesAreSummed() {
        // tun0 adds 1000 and 2000, and ppp0, with no space after its colon, adds 500 and 700. The
        // header, wlan0 and the short tun1 line add nothing.
        assertEquals(
            Triple(1_500L, 2_700L, true),
            parse(
                "Inter-|   Receive                                                |  Transmit",
                "  tun0: 1000 10 0 0 0 0 0 0 2000 20 0 0 0 0 0 0",
                "ppp0:500 5 0 0 0 0 0 0 700 7 0 0 0 0 0 0",
                " wlan0: 9999 1 0 0 0 0 0 0 9999 1 0 0 0 0 0 0",
                "  tun1: 1 2 3",
            ),
        )
        assertEquals(Triple(0L, 0L, false), parse(" wlan0: 9999 1 0 0 0 0 0 0 9999 1 0 0 0 0 0 0"))
    }
}
