/*
 * Spot checks of IPv4 hole inversion, pause-host /24 pinning and connect error codes.
 */
package ru.welbezo.app.vpn

import java.net.InetAddress
import java.net.UnknownHostException
import org.junit.Assert.assertEquals
import org.junit.Test
import ru.welbezo.app.ApiException

class TunnelRulesTest {
    @Test
    fun ipv4HolesInvertToTheRest() {
        assertEquals(listOf("0.0.0.0/1"), invertIpv4Holes(listOf("128.0.0.0/2", "192.0.0.0/2")))
    }

    @Test
    fun pauseHolesPinSlash24AndDropLoopback() {
        val lookup = { _: String -> arrayOf(InetAddress.getByName("93.184.216.34"), InetAddress.getByName("127.0.0.1")) }
        // Both names get a public and a loopback answer. The loopback gives nothing, and the
        // shared /24 is listed once despite the padded, upper-case, dot-ended name.
        assertEquals(listOf("93.184.216.0/24"), PauseHoles.fromHosts(listOf(" Site.Example. ", "*.wild.example"), lookup))
    }

    @Test
    fun connectFailuresMapToCodes() {
        assertEquals("AUTH-001", mapConnectException(ApiException(401, "expired")).code)
        assertEquals("SRV-001", mapConnectException(ApiException(503, "down")).code)
        assertEquals("NET-002", mapConnectException(UnknownHostException("x")).code)
    }
}
