package ru.welbezo.app.vpn

import java.net.InetAddress
import java.net.UnknownHostException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import ru.welbezo.app.ApiException

class TunnelRulesTest {
    @Test
    fun ipv4HolesInvertToTheRest() {
        assertEquals(listOf("0.0.0.0/1"), invertIpv4Holes(listOf("128.0.0.0/2", "192.0.0.0/2")))
    }

    @Test
    fun clientAddressGetsItsIpv6Twin() {
        assertEquals(listOf("10.9.1.20/32", "fd00:9::1:14/128"), tunnelInterfaceAddresses("10.9.1.20/32"))
    }

    @Test
    fun pauseHolesPinSlash24AndDropLoopback() {
        val lookup = { _: String -> arrayOf(InetAddress.getByName("93.184.216.34"), InetAddress.getByName("127.0.0.1")) }
        assertEquals(listOf("93.184.216.0/24"), PauseHoles.fromHosts(listOf(" Site.Example. ", "*.wild.example"), lookup))
    }

    @Test
    fun directSiteIsNormalised() {
        assertEquals("example.com", DirectSites.normalize("https://www.Example.com:8443/path?q=1"))
    }

    @Test
    fun recoveryWaitsForUnhealthyTimeThenBacksOff() {
        val b = RecoveryBackoff()
        assertFalse(b.shouldRetry(0, true, false, false))
        assertTrue(b.shouldRetry(1_000, true, false, false))
        b.attempted(1_000, false)
        assertFalse(b.shouldRetry(1_299, true, false, false))
        assertTrue(b.shouldRetry(1_300, true, false, false))
    }

    @Test
    fun connectFailuresMapToCodes() {
        assertEquals("AUTH-001", mapConnectException(ApiException(401, "expired")).code)
        assertEquals("SRV-001", mapConnectException(ApiException(503, "down")).code)
        assertEquals("NET-002", mapConnectException(UnknownHostException("x")).code)
    }

    @Test
    fun rateComesFromByteDelta() {
        val e = TrafficRateEstimator()
        assertFalse(e.sample(0, 0, 1_000_000_000L).readingAvailable)
        val m = e.sample(2_000, 500, 2_000_000_000L)
        assertTrue(m.readingAvailable)
        assertEquals(2_000L, m.rxBytesPerSecond)
        assertEquals(500L, m.txBytesPerSecond)
    }
}
