package ru.welbezo.app.vpn

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.util.Log
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.amnezia.awg.crypto.KeyPair
import org.json.JSONObject
import ru.welbezo.app.SessionStore
import ru.welbezo.app.ui.VpnUiState

object VpnConnector {
    /**
     * SupervisorJob keeps one failed persist job from cancelling the others.
     */
    private val ioScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    @Volatile
    private var store: SessionStore? = null

    @Volatile
    private var lastFail: ConnectFailReason? = null

    @Volatile
    private var lastHttpStatus: Int? = null

    /**
     * Нативный UDP-путь WireGuard: перебирает цели дозвона к `wg_endpoint`, пока туннель не поднимется.
     * Сеть для привязки: [network], иначе найденная bind-сеть, иначе [wsNet], иначе [apiNet].
     */
    private suspend fun connectLockedTryNativeUdp(
        onCellular: Boolean,
        preferCarrierDns: Boolean,
        wgJson: JSONObject,
        context: Context,
        wsNet: Network?,
        apiNet: Network?,
        keyPair: KeyPair,
        vpnBypassPackages: List<String>,
        reserved3x3: Boolean,
        excludedAppsSelection: List<String>,
        quiet: Boolean,
        network: Network? = null,
        preferFastLteHandshake: Boolean = onCellular || preferCarrierDns
    ): Boolean {
        val ep = endpointHostAndPort(JsonFields.str(wgJson, "wg_endpoint")) ?: return false
        // Bind preference: explicit network, then the found bind network, then the WebSocket
        // network, then the API network; it may end up null.
        val bindNetwork = network ?: findBindNetwork(context) ?: wsNet ?: apiNet
        WireGuardManager.prepareVpnService(context)
        bindProcessToUnderlay(context, bindNetwork)
        val ladder =
            if (preferFastLteHandshake) {
                LteEntry.lteDialTargets(ep.first, ep.second, hasGlobalIpv6(context, bindNetwork))
            } else {
                // Off the LTE path, dial the endpoint once with a 1500 ms handshake timeout.
                listOf(
                    LteEntry.UdpTarget(
                        "${ep.first}:${ep.second}",
                        1500L
                    )
                )
            }
        for (target in ladder) {
            Log.i(
                "WelbeZo",
                "connect udp endpoint=${target.endpoint} handshakeMs=${target.handshakeMs} lteDial=$preferFastLteHandshake bind=${bindNetwork != null}",
            )
            // A target whose config cannot be built is skipped, not treated as a failure of the
            // whole ladder.
            val cfg =
                buildWireGuardConfig(
                    json = wgJson,
                    kp = keyPair,
                    vpnBypassPackages = vpnBypassPackages,
                    endpointOverride = target.endpoint,
                    preferCarrierDns = preferCarrierDns,
                    reserved3x3 = reserved3x3,
                    excludedAppsSelection = excludedAppsSelection,
                ) ?: continue
            val ok = attemptWireGuard(
                context = context,
                config = cfg,
                handshakeTimeoutMs = target.handshakeMs,
                beforeTunnelStart = {
                    applyUnderlyingNetwork(bindNetwork)
                    WsUdpBridge.protectFromVpn()
                },
                quiet = quiet,
            )
            if (ok) return true
            // Tear down the failed tunnel before the next target so each attempt starts clean.
            WireGuardManager.disconnect(context, false)
        }
        return false
    }

    private fun endpointHostAndPort(ep: String): Pair<String, Int>? {
        val host = ep.substringBefore(':').trim()
        val port = ep.substringAfterLast(':', ep).toIntOrNull()
        return if (port != null && host.isNotBlank() && port in 1..65535) Pair(host, port) else null
    }

    private fun failUi(reason: ConnectFailReason, refreshFailed: Boolean, onState: (VpnUiState) -> Unit) {
        setLastFail(reason)
        // During a refresh, the reason is still recorded but no Error state is pushed.
        if (!refreshFailed) onState(VpnUiState.Error)
    }

    private fun findVpnNetwork(context: Context): Network? {
        @Suppress("DEPRECATION")
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return null
        return cm.allNetworks.firstOrNull { net ->
            CompetingVpn.isOurVpnNetwork(cm.getNetworkCapabilities(net))
        }
    }

    // Причины, при которых подключение продолжает повторять попытки.
    @JvmStatic
    fun keepsTrying(reason: ConnectFailReason): Boolean =
        reason == ConnectFailReason.Wss || reason == ConnectFailReason.Handshake ||
            reason == ConnectFailReason.Timeout || reason == ConnectFailReason.ServerUnreachable ||
            reason == ConnectFailReason.Dns || reason == ConnectFailReason.Offline ||
            reason == ConnectFailReason.Dropped || reason == ConnectFailReason.Tls ||
            reason == ConnectFailReason.Migrate || reason == ConnectFailReason.CellularNotReady

    private fun persistRemembered(
        persistStore: SessionStore,
        persistBase: String,
        persistGeneration: List<String>
    ) {
        // Caching the store lets persistDesire write later; before this runs, persistDesire does
        // nothing.
        store = persistStore
        ioScope.launch {
            persistRememberedSuspend(persistStore, persistBase, persistGeneration)
        }
    }

    private fun persistDesire(desired: Boolean) {
        val p = store ?: return
        ioScope.launch { persistDesireSuspend(p, desired) }
    }

    private fun setLastFail(value: ConnectFailReason?) {
        // The HTTP status is cleared with every new reason so a stale status is never reported
        // alongside it.
        lastFail = value
        lastHttpStatus = null
    }

    private suspend fun verifyTunnelPath(context: Context): CheckIp? = withContext(Dispatchers.IO) {
        repeat(REFRESH_MAX_VERIFY_ABORTS) { attempt ->
            val ip = CheckIpClient.probe()
            if (ip != null) {
                if (ip.xRayChainOnThisIp) {
                    Log.i("WelbeZo", "ifconfig через тот же выходной IP, что и outline — ок")
                }
                return@withContext ip
            }
            // No pause after the last probe, and none while the VPN is not wanted.
            if (attempt < REFRESH_MAX_VERIFY_ABORTS - 1) {
                if (isVpnWanted()) {
                    delay(400)
                }
            }
        }
        null
    }

    // Ждём свежий handshake или рост принятых байтов на tun/ppp-интерфейсах.
    private suspend fun waitForTunRx(context: Context, timeoutMs: Long = 8_000): Boolean {
        val base = readTunCounters()
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            if (WireGuardManager.hasRecentHandshake(context)) return true
            // Without a baseline, only a handshake can succeed, and the final check returns false
            // unless one arrives.
            if (base == null) {
                delay(40)
                continue
            }
            // If the counters vanish mid-wait, stop polling and fall through to the final check.
            val now = readTunCounters() ?: break
            if (now.rx > base.rx) return true
            delay(40)
        }
        // A short grace period after the deadline catches a handshake that lands just late.
        delay(200)
        if (WireGuardManager.hasRecentHandshake(context)) return true
        val last = readTunCounters()
        return last != null && base != null && last.rx > base.rx
    }

    /**
     * Суммирует RX/TX по всем `tun*`/`ppp*` интерфейсам из /proc/net/dev; null, если файл недоступен
     * или таких интерфейсов нет.
     * Формат строк: `iface: rest`, где `rest` — поля через пробелы
     * (RX bytes, RX pkts, RX err, RX drop, RX fifo, RX frame, RX compressed, RX multicast,
     *  TX bytes, TX pkts, ...).
     */
    private fun readTunCounters(): ByteCounters? {
        val f = File("/proc/net/dev")
        if (!f.canRead()) return null
        var rx = 0L
        var tx = 0L
        var seen = false
        f.forEachLine { line ->
            val trimmed = line.trim()
            val iface = trimmed.substringBefore(':').trim()
            if (!(iface.startsWith("tun") || iface.startsWith("ppp"))) return@forEachLine
            val tail = trimmed.substringAfter(':').trim()
            val parts = tail.split(Regex("\\s+"))
            // Requiring ten fields guarantees index 8 (TX bytes) exists; unparsable numbers add 0
            // rather than dropping the interface.
            if (parts.size >= 10) {
                rx += parts[0].toLongOrNull() ?: 0L
                tx += parts[8].toLongOrNull() ?: 0L
                seen = true
            }
        }
        return if (seen) ByteCounters(rx, tx) else null
    }

}
