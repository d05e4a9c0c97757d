/*
 * Reads cumulative tunnel byte counters by summing every tun and ppp interface in /proc/net/dev.
 * It falls back to device-wide TrafficStats totals when that file is unreadable or lists no such
 * interface.
 */
package ru.welbezo.app.vpn

import android.net.TrafficStats
import java.io.File
import kotlin.jvm.internal.Ref

object TunnelTraffic {
    fun read(): TunnelCounters =
        readTun() ?: run {
            val rx = TrafficStats.getTotalRxBytes()
            val tx = TrafficStats.getTotalTxBytes()
            // TrafficStats reports a negative value when the counters are unsupported.
            if (rx >= 0L && tx >= 0L) TunnelCounters(rx, tx) else TunnelCounters(0L, 0L)
        }

    private fun readTun(): TunnelCounters? {
        val file = File("/proc/net/dev")
        if (!file.canRead()) return null
        val rx = Ref.LongRef()
        val tx = Ref.LongRef()
        val found = Ref.BooleanRef()
        file.forEachLine { raw -> parseTunLine(rx, tx, found, raw) }
        // A readable file with no matching lines yields null, so the caller switches to
        // whole-device totals rather than reporting zero.
        if (!found.element) return null
        return TunnelCounters(rx.element, tx.element)
    }

    /** Одна строка /proc/net/dev: RX/TX `tun*`/`ppp*` прибавляются к [rx]/[tx], [found] — найден интерфейс. */
    internal fun parseTunLine(rx: Ref.LongRef, tx: Ref.LongRef, found: Ref.BooleanRef, raw: String?) {
            raw ?: return
            val interfaceName = raw.trim().substringBefore(':').trim()
            if (!interfaceName.startsWith("tun") && !interfaceName.startsWith("ppp")) return

            // Column 0 holds the received bytes, column 8 the transmitted bytes.
            val columns = raw.substringAfter(':').trim().split(Regex("\\s+"))
            // Lines with fewer than ten fields are ignored. For "tun0: 1500 10 0 0 0 0 0 0 900 8 0
            // 0 0 0 0 0", rx gains 1500 and tx gains 900. An unparsable number adds 0 but still
            // marks the interface as found.
            if (columns.size >= 10) {
                rx.element += columns[0].toLongOrNull() ?: 0L
                tx.element += columns[8].toLongOrNull() ?: 0L
                found.element = true
            }
    }
}
