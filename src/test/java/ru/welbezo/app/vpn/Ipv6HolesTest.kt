package ru.welbezo.app.vpn

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class Ipv6HolesTest {
    @Test
    fun invertLeavesExactlyTheHolesOut() {
        val routes = invertIpv6Holes(listOf("2001:db8:8000::/33", "2001:db8::/33", "fe80::/10"))
        assertFalse(ipv6InCidrs("2001:db8::1", routes))
        assertFalse(ipv6InCidrs("2001:db8:ffff::1", routes))
        assertFalse(ipv6InCidrs("fe80::1", routes))
        assertTrue(ipv6InCidrs("2001:db9::1", routes))
        assertTrue(ipv6InCidrs("::1", routes))
        assertTrue(ipv6InCidrs("ffff::1", routes))
        assertEquals(listOf("::/0"), invertIpv6Holes(emptyList()))
    }

    @Test
    fun clientAddressMapsOnlyFromTheTunnelRange() {
        // The last octets 1 and 255 reappear as hex 1:ff in the IPv6 address.
        assertEquals(listOf("10.9.1.255", "fd00:9::1:ff/128"), tunnelInterfaceAddresses("10.9.1.255"))
        assertEquals(listOf("10.8.1.2"), tunnelInterfaceAddresses("10.8.1.2"))
    }
}
