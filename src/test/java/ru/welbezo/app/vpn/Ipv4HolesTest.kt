/*
 * Checks invertIpv4HolesBudget, which routes the space outside the given holes within a route
 * budget, with locked holes and never-holes as extra rules.
 */
package ru.welbezo.app.vpn

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class Ipv4HolesTest {
    @Test
    fun budgetTakesBigHolesKeepsLockedAndNeverHoles() {
        assertEquals(listOf("0.0.0.0/1"), invertIpv4HolesBudget(listOf("1.2.3.0/24", "128.0.0.0/1"), emptyList(), 1, emptyList()))
        val locked = invertIpv4HolesBudget(listOf("1.2.3.5/32"), listOf("1.2.3.4/32"), 1, emptyList())
        assertTrue(locked.size > 1)
        assertFalse(ipv4InCidrs("1.2.3.4", locked) || ipv4InCidrs("1.2.3.5", locked))
        val never = invertIpv4HolesBudget(listOf("10.0.0.0/8"), listOf("192.168.0.0/16"), neverHoles = listOf("192.168.1.0/24"))
        assertTrue(ipv4InCidrs("192.168.1.9", never) && ipv4InCidrs("8.8.8.8", never))
        assertFalse(ipv4InCidrs("192.168.2.9", never) || ipv4InCidrs("10.1.1.1", never))
        assertEquals(listOf("0.0.0.0/0"), invertIpv4HolesBudget(listOf("10.0.0.0/8"), emptyList(), neverHoles = listOf("10.0.0.0/7")))
    }
}
