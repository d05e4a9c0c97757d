/*
 * Checks PauseHoles.fromHosts, which looks hosts up through the given function and turns IPv4
 * answers into /24 ranges.
 */
package ru.welbezo.app.vpn

import java.net.InetAddress
import java.net.UnknownHostException
import org.junit.Assert.assertEquals
import org.junit.Test

class PauseHolesTest {
    @Test
    fun forcedTunnelHostsNeverHolesAndFailuresAddNothing() {
        val asked = mutableListOf<String>()
        val lookup = { h: String ->
            asked += h
            when (h) {
                "dns.example" -> arrayOf("8.8.8.8", "2001:db8::1", "198.51.100.7").map { InetAddress.getByName(it) }.toTypedArray()
                "twin.example" -> arrayOf(InetAddress.getByName("198.51.100.9"))
                else -> throw UnknownHostException(h)
            }
        }
        val hosts = listOf("api.openai.com", "dns.example", "gone.example", "twin.example", " . ")
        assertEquals(listOf("198.51.100.0/24"), PauseHoles.fromHosts(hosts, lookup))
        // api.openai.com and the blank name never reach the lookup, and the failing gone.example
        // does not stop twin.example from being asked.
        assertEquals(listOf("dns.example", "gone.example", "twin.example"), asked)
    }
}
