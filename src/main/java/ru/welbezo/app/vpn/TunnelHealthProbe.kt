/*
 * Keeps a process-wide record of when the tunnel last looked alive, held as one monotonic
 * timestamp. check writes it when the traffic counters advanced or, failing that, when a handshake
 * is recent, and isFresh compares it against TunnelLiveness.FRESH_MS. clear and expireSoon reset
 * or age the same timestamp under the object's lock, and a value of 0 means no success is on
 * record.
 */
package ru.welbezo.app.vpn

import android.content.Context
import android.net.Network
import android.os.SystemClock
import android.util.Log
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Socket
import java.security.SecureRandom

/** Tracks whether the active tunnel has recently shown signs of life. */
object TunnelHealthProbe {
    /**
     * Milliseconds of SystemClock.elapsedRealtime at the last success, so it keeps counting
     * through deep sleep and ignores wall-clock changes; 0 is the empty marker.
     */
    @Volatile private var lastSuccessMs = 0L
    /**
     * Simple class name of the last logged failure, so each distinct failure type is logged once
     * until check records a success and resets it.
     */
    @Volatile private var lastFailure: String? = null
    @Volatile private var generation = 0L
    private val random = SecureRandom()

    fun isFresh(): Boolean {
        val last = lastSuccessMs
        // A zero timestamp reports stale, so nothing counts as fresh after clear or before the
        // first success.
        return last > 0L && SystemClock.elapsedRealtime() - last <= TunnelLiveness.FRESH_MS
    }

    @Synchronized
    fun clear() {
        generation++
        lastSuccessMs = 0L
    }

    /**
     * Moves the last success back so that it expires soon, without discarding it.
     */
    @Synchronized
    fun expireSoon() {
        if (lastSuccessMs > 0L) {
            // Only ever pulls the timestamp back: with now at 100_000 and a success at 95_000 it
            // becomes 82_500, while an older success at 50_000 stays put. Holding the lock keeps a
            // concurrent clear from being undone between the read and the write.
            lastSuccessMs = minOf(SystemClock.elapsedRealtime() - 17_500L, lastSuccessMs)
        }
    }

    private fun noteFailure(error: Throwable) {
        val name = error.javaClass.simpleName
        if (lastFailure != name) {
            lastFailure = name
            Log.w("Acme", "tunnel health probe: $name")
        }
    }

    /**
     * Treats the tunnel as healthy when its traffic counters advanced or
     * WireGuard reports a recent handshake.
     */
    fun check(context: Context): Boolean {
        val traffic = WireGuardManager.trafficCounters(context)
        // Counters are checked first, and a null result from WireGuardManager falls through to the
        // handshake test instead of failing.
        if (traffic != null && TunnelLiveness.advanced(traffic.first)) {
            lastSuccessMs = SystemClock.elapsedRealtime()
            lastFailure = null
            return true
        }
        // While traffic is idle, a handshake within the last three minutes is accepted.
        if (WireGuardManager.hasRecentHandshake(context, 180_000L)) {
            lastSuccessMs = SystemClock.elapsedRealtime()
            lastFailure = null
            return true
        }
        return false
    }

    private fun probeDns(network: Network, host: String): Boolean = runCatching {
        DatagramSocket(null).use { socket ->
            network.bindSocket(socket)
            socket.soTimeout = 1_500
            socket.connect(InetAddress.getByName(host), 53)

            val id = random.nextInt(65536)
            // A single recursive A query with a random transaction id.
            val query = byteArrayOf(
                (id shr 8).toByte(), id.toByte(), 0x01, 0x00, 0x00, 0x01,
                0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
                8, 'd'.code.toByte(), 'u'.code.toByte(), 'b'.code.toByte(),
                'n'.code.toByte(), 'a'.code.toByte(), 'v'.code.toByte(), 'p'.code.toByte(),
                'n'.code.toByte(), 2, 'r'.code.toByte(), 'u'.code.toByte(), 0,
                0x00, 0x01, 0x00, 0x01,
            )
            socket.send(DatagramPacket(query, query.size))

            val buffer = ByteArray(512)
            val response = DatagramPacket(buffer, buffer.size)
            socket.receive(response)
            response.length >= 12 && buffer[0] == query[0] && buffer[1] == query[1] &&
                buffer[2].toInt() and 0x80 != 0 && buffer[3].toInt() and 0xF == 0
        }
    }.onFailure(::noteFailure).getOrDefault(false)
    private fun probeTcp(network: Network, host: String): Boolean = runCatching {
        Socket().use { socket ->
            network.bindSocket(socket)
            socket.connect(InetSocketAddress(host, 443), 2_000)
            socket.isConnected
        }
    }.onFailure(::noteFailure).getOrDefault(false)
}
