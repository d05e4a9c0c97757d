/*
 * Estimates VPN download capacity in bytes per second by fetching from each probe URL in turn over
 * the app's own VPN network and returning the first positive rate. Before and after each download,
 * measure checks that the caller's valid callback still holds and that the same network is still
 * found, and download repeats that check before every read. Any failure, timeout or too-small
 * sample yields 0, which makes measure try the next source.
 */
package ru.welbezo.app.vpn

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import java.net.HttpURLConnection
import java.net.URL

/**
 * Measures download throughput through the actually active VPN network.
 *
 * The warmup is read and discarded before timing starts.
 */
object VpnCapacity {
    private const val WARMUP_BYTES = 64L * 1024L
    internal const val MAX_DOWNLOAD_BYTES = 4_000_000L
    internal const val SCALE_BYTES = 100_000_000L / 8L // 100 Mbit/s, bytes/s
    private const val MIN_PAYLOAD = 200_000L
    private const val MIN_ELAPSED_NS = 50_000_000L

    /**
     * Each base can be replaced through a JVM system property; the first URL asks the server for
     * exactly MAX_DOWNLOAD_BYTES.
     */
    internal val probeUrls = listOf(
        "${System.getProperty("welbezo.speedtest.base", "https://speed.cloudflare.com")}/__down?bytes=$MAX_DOWNLOAD_BYTES",
        "${System.getProperty("welbezo.capacity.alt.base", "https://proof.ovh.net")}/files/1Mb.dat",
    )

    /**
     * Samples under 200_000 bytes or 50 ms give 0. Otherwise, for example, 3_000_000 bytes in
     * 1_500_000_000 ns gives 2_000_000 bytes/s.
     */
    internal fun rate(bytes: Long, elapsedNs: Long): Long =
        if (bytes < MIN_PAYLOAD || elapsedNs < MIN_ELAPSED_NS) 0
        else (bytes * 1_000_000_000.0 / elapsedNs).toLong()

    /** Adaptive health cadence. */
    internal fun nextDelayMs(healthy: Boolean, failures: Int): Long =
        if (healthy) 180_000L
        else minOf(12_000L, 2_000L * (1 shl failures.coerceIn(0, 3)))

    private fun vpnNetwork(context: Context): Network? {
        // Only look for the VPN network while the tunnel is up and not switching.
        if (!VpnRuntime.looksConnected(context) || VpnRuntime.bringingUp || VpnRuntime.migrating) return null
        val cm = context.getSystemService(ConnectivityManager::class.java) ?: return null
        return cm.allNetworks.firstOrNull { network ->
            val caps = cm.getNetworkCapabilities(network)
            caps != null && CompetingVpn.isOurVpnNetwork(caps) &&
                caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        }
    }

    private fun download(network: Network, source: String, valid: () -> Boolean): Long {
        val connection = network.openConnection(URL(source)) as HttpURLConnection
        connection.connectTimeout = 8_000
        connection.readTimeout = 3_000
        // Redirects are not followed, so a 3xx answer fails the status check below and returns 0.
        connection.instanceFollowRedirects = false
        connection.useCaches = false
        // Identity encoding keeps the counted bytes equal to the transferred payload, with no
        // decompression.
        connection.setRequestProperty("Accept-Encoding", "identity")
        connection.setRequestProperty("User-Agent", "Mozilla/5.0 Acme")
        return try {
            connection.connect()
            if (connection.responseCode !in 200..299) return 0L
            val buffer = ByteArray(32 * 1024)
            // The 8 s budget covers warmup and timed bytes together. A read that is blocked past
            // it can still wait up to the 3 s read timeout, and the resulting timeout exception
            // reaches the runCatching in measure.
            val deadline = System.nanoTime() + 8_000_000_000L
            var warmup = 0L
            var total = 0L
            var timingStarted = 0L
            connection.inputStream.use { input ->
                while (warmup + total < MAX_DOWNLOAD_BYTES && System.nanoTime() < deadline) {
                    if (!valid()) return 0L
                    val read = input.read(
                        buffer,
                        0,
                        minOf(buffer.size.toLong(), MAX_DOWNLOAD_BYTES - total - warmup).toInt(),
                    )
                    if (read < 0) break
                    // The read that crosses 64 KiB is counted wholly as warmup, and the clock
                    // starts only after it. If the stream ends earlier, timingStarted stays 0 but
                    // total is also 0, so rate returns 0.
                    if (warmup < WARMUP_BYTES) {
                        warmup += read
                        if (warmup >= WARMUP_BYTES) {
                            timingStarted = System.nanoTime()
                        }
                    } else total += read
                }
            }
            rate(total, System.nanoTime() - timingStarted)
        } finally {
            connection.disconnect()
        }
    }

    fun measure(context: Context, valid: () -> Boolean): Long {
        val network = vpnNetwork(context) ?: return 0L
        // Try each source in turn while the same VPN network stays active.
        probeUrls.forEach { source ->
            if (!valid() || vpnNetwork(context) != network) return 0L
            // The inner validity check also requires the same network, so a network switch stops
            // the read loop mid-download.
            val result = runCatching { download(network, source) { valid() && vpnNetwork(context) == network } }
            if (!valid() || vpnNetwork(context) != network) return 0L
            result.getOrDefault(0L).takeIf { it > 0L }?.let { return it }
        }
        return 0L
    }
}
