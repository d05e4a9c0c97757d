/*
 * Checks the codes mapConnectException picks. HTTP statuses carried by ApiException map to fixed
 * codes. For other errors, a telling message wins over the exception type, and VPN-999 is given
 * when nothing matches.
 */
package ru.welbezo.app.vpn

import java.io.IOException
import java.net.ConnectException
import java.net.SocketException
import java.net.SocketTimeoutException
import javax.net.ssl.SSLException
import org.junit.Assert.assertEquals
import org.junit.Test
import ru.welbezo.app.ApiException

class ConnectFailReasonTest {
    @Test
    fun apiStatusesMapToTheirCodes() {
        // 408 and 504 share NET-003, and 302 gets the catch-all VPN-999, like the bare
        // RuntimeException below.
        assertEquals(
            listOf("AUTH-002", "SRV-002", "NET-003", "NET-003", "API-001", "VPN-999"),
            listOf(403, 429, 408, 504, 404, 302).map { mapConnectException(ApiException(it, "x")).code },
        )
    }

    @Test
    fun messagesWinOverExceptionTypes() {
        // A SocketException saying Certificate rejected maps to TLS-001 rather than a socket code.
        // An IOException saying read timeout gives NET-001, while the typed SocketTimeoutException
        // gives NET-003.
        val errors = listOf(
            SSLException("x"), SocketException("Certificate rejected"), IOException("ws-udp closed"),
            IOException("Refresh unavailable"), SocketTimeoutException(), ConnectException("refused"),
            IOException("read timeout"), RuntimeException(),
        )
        assertEquals(
            listOf("TLS-001", "TLS-001", "TUN-002", "TUN-004", "NET-003", "NET-004", "NET-001", "VPN-999"),
            errors.map { mapConnectException(it).code },
        )
    }
}
