package ru.welbezo.app.vpn

import android.net.TrafficStats
import java.io.File

object TunnelTraffic {
    fun read(): TunnelCounters =
        readTun() ?: run {
            // These totals cover all interfaces, not only the tunnel.
            val rx = TrafficStats.getTotalRxBytes()
            val tx = TrafficStats.getTotalTxBytes()
            // TrafficStats reports a negative value when the counters are unsupported.
            if (rx >= 0L && tx >= 0L) TunnelCounters(rx, tx) else TunnelCounters(0L, 0L)
        }

    private fun readTun(): TunnelCounters? {
        val file = File("/proc/net/dev")
        if (!file.canRead()) return null
        var rx = 0L
        var tx = 0L
        var found = false
        // Counters from every tun and ppp interface are added together.
        file.forEachLine { raw ->
            val interfaceName = raw.trim().substringBefore(':').trim()
            if (!interfaceName.startsWith("tun") && !interfaceName.startsWith("ppp")) return@forEachLine

            // Column 0 holds the received bytes, column 8 the transmitted bytes.
            val columns = raw.substringAfter(':').trim().split(Regex("\\s+"))
            // Lines with fewer than ten columns are skipped, and an unparsable column counts as
            // zero.
            if (columns.size >= 10) {
                rx += columns[0].toLongOrNull() ?: 0L
                tx += columns[8].toLongOrNull() ?: 0L
                found = true
            }
        }
        // With no tunnel line found, the caller falls back to TrafficStats.
        if (!found) return null
        return TunnelCounters(rx, tx)
    }
}
