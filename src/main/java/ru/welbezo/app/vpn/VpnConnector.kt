/*
 * Brings up one VPN connection at a time under a mutex. It takes a key pair and a connect config,
 * which comes from a cached copy younger than 15 minutes or from connectConfig, then works out
 * excluded apps and IPv4 route holes. It tries native WireGuard over UDP first, then a UDP retry
 * over cellular, then a local WebSocket-to-UDP bridge. Each try builds an AmneziaWG Config and
 * passes it to attemptWireGuard, which starts the tunnel, waits for the VPN network and then for a
 * handshake or rising tun RX bytes in /proc/net/dev. Volatile fields hold the cached config, apps,
 * holes and the last failure reason across calls, and persistence runs fire-and-forget on ioScope.
 */
package ru.welbezo.app.vpn

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.util.Log
import java.io.File
import java.net.InetAddress
import java.util.concurrent.CancellationException
import kotlin.coroutines.coroutineContext
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import org.amnezia.awg.config.Config
import org.amnezia.awg.config.InetEndpoint
import org.amnezia.awg.config.InetNetwork
import org.amnezia.awg.config.Interface
import org.amnezia.awg.config.Peer
import org.amnezia.awg.crypto.KeyPair
import org.json.JSONObject
import ru.welbezo.app.ApiException
import ru.welbezo.app.DubnaApp
import ru.welbezo.app.SessionStore
import ru.welbezo.app.chrome.ExcludeDefaults
import ru.welbezo.app.isSessionExpiredError
import ru.welbezo.app.sanitizeConnectCache
import ru.welbezo.app.ui.VpnUiState

/**
 * Подключает VPN.
 */
object VpnConnector {
    private const val TAG = "WelbeZo"

    /**
     * Sanitized JSON text of the current connect config, or null when none is cached.
     * rememberPrefetch, hydrate and a fresh fetch in connectLocked set it, forgetCachedConfig
     * clears it, and canReuseConfig needs it non-null.
     */
    @Volatile
    private var lastCfgRaw: String? = null

    /**
     * IPv4 route holes taken from the cached config's pause_lists; null means not computed yet.
     * connectLocked resets it to null after each fresh fetch, so holes from an older config are
     * not reused.
     */
    @Volatile
    private var lastExtraV4: List<String>? = null

    /**
     * Session store from the most recent call that supplied one; persistDesire does nothing while
     * it is still null.
     */
    @Volatile
    private var store: SessionStore? = null

    /**
     * Held by connect and disconnect so a connection pass and a teardown never overlap. Mutex is
     * not reentrant, so nothing called from connectLocked may call connect or disconnect.
     */
    private val gate = Mutex()
    /**
     * SupervisorJob keeps one failed background write from cancelling the others; jobs launched
     * here are fire-and-forget and outlive the caller.
     */
    private val ioScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    internal val policyWrites = Mutex()

    /**
     * Packages excluded from the tunnel for the current config; emptyList in full-tunnel mode.
     * tryNativeUdp and connectViaWss pass it into buildWireGuardConfig.
     */
    @Volatile
    private var lastApps: List<String> = emptyList()

    /**
     * Wall-clock time the cached config was obtained; 0 means none, which makes canReuseConfig
     * false.
     */
    @Volatile
    internal var lastCfgAtMs: Long = 0L

    /**
     * 15 minutes, i.e. 900_000 ms.
     */
    private const val CONFIG_MAX_AGE_MS = 15 * 60_000L

    /**
     * Reason for the latest failure. connectLocked resets it to None first, so a reason set by an
     * attempt during the pass survives noteFailIfEmpty.
     */
    @Volatile
    var lastFail: ConnectFailReason = ConnectFailReason.None
        private set

    /**
     * HTTP code of the ApiException that ended the last connect, null otherwise. Every setLastFail
     * clears it, which is why connectLocked assigns it only after failUi.
     */
    @Volatile
    var lastHttpStatus: Int? = null
        private set

    /**
     * Starts the tunnel with cfg and reports whether traffic flows. It returns false at once when
     * the tunnel is no longer wanted. Otherwise it connects, gives up if another VPN holds the
     * tun, protects the bridge socket, waits up to 4 s for our VPN network, then looks for a
     * handshake or waits for traffic. Cancellation is rethrown and other exceptions become false.
     * It never disconnects on failure; callers do that.
     */
    private suspend fun attemptWireGuard(
        ctx: Context,
        cfg: Config,
        timeoutMs: Long = 8_000,
        useWsBridge: Boolean = false,
        underlayHook: (suspend () -> Unit)? = null,
        keepConnectedAt: Boolean = false,
    ): Boolean {
        coroutineContext.ensureActive()
        if (!VpnRuntime.desiredTunnel) return false
        // keepConnectedAt is passed through to VpnRuntime.reset; callers set it while migrating.
        VpnRuntime.reset(keepConnectedAt)
        return try {
            // Taken before connect, so the time spent on setup counts against timeoutMs.
            val started = System.currentTimeMillis()
            WireGuardManager.connect(ctx, cfg)
            if (CompetingVpn.otherVpnOccupiesTun(ctx)) {
                Log.e(TAG, "attemptWireGuard: other vpn still owns tun")
                return false
            }
            WsUdpBridge.protectFromVpn()
            // первый вызов хука: ошибки игнорируются
            if (underlayHook != null) {
                runCatching { underlayHook() }
            }
            val vpnNet = waitForVpnNetwork(ctx)
            if (vpnNet == null) {
                Log.e(TAG, "attemptWireGuard: tun did not appear")
                return false
            }
            // Second hook call, made once the VPN network exists. Unlike the first, an exception
            // here reaches the catch below and fails the attempt.
            underlayHook?.invoke()
            if (WireGuardManager.hasRecentHandshake(ctx)) {
                ConnectionTrace.mark("T5_handshake_observed")
                Log.i(TAG, "attemptWireGuard: handshake ok")
                // A handshake already seen skips the wait, and the result depends only on
                // verifyTunnelPath.
                return verifyTunnelPath(ctx)
            }
            // оставшееся время, но не меньше 3 с
            val left = (timeoutMs - (System.currentTimeMillis() - started)).coerceAtLeast(3_000L)
            // Over the WS bridge, packets received by the bridge also count as success.
            val ok = if (useWsBridge) waitForWsOrTun(ctx, left) else waitForTunRx(ctx, left)
            if (ok) {
                Log.i(TAG, "attemptWireGuard: handshake ok")
                ConnectionTrace.mark("T5_handshake_observed")
                verifyTunnelPath(ctx)
            } else {
                Log.e(TAG, "attemptWireGuard: no handshake")
                false
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Log.e(TAG, "attemptWireGuard failed", e)
            false
        }
    }

    /**
     * Builds the AmneziaWG config, or returns null when required fields are missing or building fails.
     * Over WSS the MTU is lowered, keepalive is 10 s and the junk packet count is capped at 1.
     */
    private fun JSONObject.str(name: String): String = JsonFields.str(this, name)

    /**
     * Returns null when the server key or client address is blank, when a peer is wanted but the
     * endpoint is blank, or when any parse or builder call in runCatching throws. That error is
     * logged. With hasServerPublicKey false the config has only the interface, with no peer,
     * routes or AWG settings. stripAwg selects the WSS profile.
     */
    private fun buildWireGuardConfig(
        json: JSONObject,
        keyPair: KeyPair,
        excludedFromVpn: List<String>,
        wgEndpointOverride: String? = null,
        hasServerPublicKey: Boolean = true,
        stripAwg: Boolean = false,
        isLte: Boolean = stripAwg,
        whitelistMode: Boolean = false,
        ruRouteHosts: Collection<String> = emptyList(),
    ): Config? {
        val serverPublicKey = json.str("wg_server_public_key")
        val endpoint = wgEndpointOverride ?: json.str("wg_endpoint")
        val clientAddresses = json.str("wg_client_address")
        if (serverPublicKey.isBlank() || clientAddresses.isBlank()) return null
        if (hasServerPublicKey && endpoint.isBlank()) return null
        // Fallback DNS when wg_dns is blank; entries are comma-split, trimmed and resolved below.
        val dns = json.str("wg_dns").ifBlank { "1.1.1.1,9.9.9.9" }
        // Computed outside runCatching, so an exception from TunnelPolicy or RuSplitTunnel reaches
        // the caller instead of turning into null. isLte defaults to stripAwg.
        val allowedIps = TunnelPolicy.routes(whitelistMode) { RuSplitTunnel.allowedIps(isLte, ruRouteHosts) }.joinToString(",")
        return runCatching {
            // 10 s over WSS, otherwise wg_persistent_keepalive or 25 when the key is absent.
            val keepalive = if (stripAwg) 10 else json.optInt("wg_persistent_keepalive", 25)
            val interfaceBuilder = Interface.Builder()
                .setKeyPair(keyPair)
                .setMtu(if (stripAwg) 1_280 else 1_420)
            tunnelInterfaceAddresses(clientAddresses).forEach { interfaceBuilder.addAddress(InetNetwork.parse(it)) }
            dns.split(",").map { it.trim() }.filter { it.isNotEmpty() }.forEach { interfaceBuilder.addDnsServer(InetAddress.getByName(it)) }
            // Duplicates are dropped, and a package the builder rejects is logged and skipped, so
            // one bad name does not fail the whole config.
            excludedFromVpn.distinct()
                .forEach { pkg -> runCatching { interfaceBuilder.excludeApplication(pkg) }.onFailure { e -> Log.w("WelbeZo", "excludeApplication $pkg", e) } }
            val jc = json.optInt("awg_jc", -1)
            // Example: jc 4 over WSS becomes 1, jc 4 without WSS stays 4, and jc 0 or -1 stay as
            // they are because the cap needs jc > 0.
            val jcEffective = if (stripAwg && jc > 0) 1 else jc
            Log.d("WelbeZo", "wg cfg viaWss=$stripAwg jc=$jcEffective peer=$hasServerPublicKey addrs=${tunnelInterfaceAddresses(clientAddresses)}")
            // AWG junk and header fields are set only for a positive jc with a peer. Absent keys
            // read as 0 through optInt and optLong.
            if (jc > 0 && hasServerPublicKey) {
                interfaceBuilder.setJunkPacketCount(jcEffective)
                interfaceBuilder.setJunkPacketMinSize(json.optInt("awg_jmin"))
                interfaceBuilder.setJunkPacketMaxSize(json.optInt("awg_jmax"))
                interfaceBuilder.setInitPacketJunkSize(json.optInt("awg_s1"))
                interfaceBuilder.setResponsePacketJunkSize(json.optInt("awg_s2"))
                interfaceBuilder.setInitPacketMagicHeader(json.optLong("awg_h1"))
                interfaceBuilder.setResponsePacketMagicHeader(json.optLong("awg_h2"))
                interfaceBuilder.setUnderloadPacketMagicHeader(json.optLong("awg_h3"))
                interfaceBuilder.setTransportPacketMagicHeader(json.optLong("awg_h4"))
            }
            Config.Builder().setInterface(interfaceBuilder.build()).apply {
                if (hasServerPublicKey) {
                    val peer = Peer.Builder()
                        .parsePublicKey(serverPublicKey)
                        .setEndpoint(InetEndpoint.parse(endpoint))
                        .setPersistentKeepalive(keepalive)
                    // A route list entry that fails to parse throws, and the whole build returns
                    // null.
                    allowedIps.split(",").map { it.trim() }.filter { it.isNotEmpty() }.forEach { peer.addAllowedIp(InetNetwork.parse(it)) }
                    addPeer(peer.build())
                }
            }.build()
        }.onFailure { e -> Log.e("WelbeZo", "buildWireGuardConfig failed", e) }.getOrNull()
    }

    // The Wi-Fi UDP retry and WSS fallback path, plus small helpers that build excluded-app and
    // allowed-IP lists.
    internal fun excludedAppsFromPauseLists(context: Context, configRef: Ref.ObjectRef<JSONObject>, extraPackages: Set<String>): List<String> =
        RuSplitTunnel.excludedPackages(context, configRef.element.optJSONObject("pause_lists"), extraPackages)

    internal fun excludedAppsFromJson(context: Context, json: JSONObject, extraPackages: Set<String>): List<String> =
        RuSplitTunnel.excludedPackages(context, json, extraPackages)

    private fun allowedIpsFor(fullTunnel: Boolean, amneziaRoutes: List<String>): List<String> =
        RuSplitTunnel.allowedIps(fullTunnel, amneziaRoutes)

    /** Retries native UDP over a cellular network after a Wi-Fi failure, then optionally falls back to WSS. */
    private suspend fun retryNativeOnCellularThenWss(
        context: Context,
        wifiActive: Boolean,
        boundNetwork: Network?,
        wifiNetwork: Network?,
        nativeHandlerActive: Boolean,
        configRef: Ref.ObjectRef<JSONObject>,
        keyPair: KeyPair,
        altConfigRef: Ref.ObjectRef<JSONObject>,
        fullTunnel: Boolean,
        ruRouteHosts: List<String>,
        migrating: Boolean,
        thirdConfigRef: Ref.ObjectRef<JSONObject>,
        app: DubnaApp,
        allowWssFallback: Boolean = true,
    ): Boolean {
        // A cellular network found here decides whether the native retry runs and also shapes the
        // WSS bind choice below.
        val cellularNet = findCellularBindNetwork(context)
        // The first argument is the negated wifiActive, the second whether a cellular network was
        // found.
        if (shouldRetryNativeOnCellular(!wifiActive, cellularNet != null)) {
            Log.w(TAG, "wifi udp failed, retry native on cellular (iwlan/wifi-calling)")
            // forceNative skips the nativeHandlerActive check, but connectLockedTryNativeUdp still
            // returns false at once if wg_endpoint does not parse.
            val cellularOk =
                tryNativeUdp(
                    nativeHandlerActive,
                    wifiActive,
                    configRef,
                    context,
                    boundNetwork,
                    wifiNetwork,
                    keyPair,
                    altConfigRef,
                    fullTunnel,
                    ruRouteHosts,
                    migrating,
                    cellularNet,
                    forceNative = true,
                )
            if (cellularOk) {
                // Stops any bridge that is running once native UDP over cellular works.
                WsUdpBridge.stop()
                return true
            }
        }
        // Without WSS permission or an LteEntry setup, the pass ends here and lastFail keeps what
        // the attempts recorded.
        if (!allowWssFallback || !LteEntry.isConfigured) return false
        Log.w(TAG, "wifi udp handshake failed, fallback wss")
        // Tears down the failed native tunnel and pauses 200 ms before opening the WSS path.
        WireGuardManager.disconnect(context)
        delay(200)
        val wssNet =
            findBindNetwork(context)
                ?: boundNetwork
                ?: wifiNetwork
        // pickWssBindAfterWifiFail gets the first non-null of the found bind, bound and Wi-Fi
        // networks, plus the cellular network.
        val wssBind = pickWssBindAfterWifiFail(wssNet, cellularNet)
        return try {
            // The parameter named wifiOk receives looksLikeCellularUplink(context) and lteOk
            // receives whether a cellular network exists.
            val wssPreferQuiet =
                wssPreferQuietAfterWifiFail(
                    wifiOk = looksLikeCellularUplink(context),
                    lteOk = cellularNet != null,
                )
            // The three refs are passed rotated. When connectLocked calls this, all three are the
            // same object, so the rotation changes nothing there.
            connectViaWss(
                context = context,
                configRef = thirdConfigRef,
                altConfigRef = configRef,
                app = app,
                keyPair = keyPair,
                thirdConfigRef = altConfigRef,
                fullTunnel = fullTunnel,
                ruRouteHosts = ruRouteHosts,
                migrating = migrating,
                network = wssBind,
                wssPreferQuiet = wssPreferQuiet,
            )
        } catch (t: Throwable) {
            // A throw from the WSS path is logged and reported as false.
            Log.w(TAG, "wifi wss fallback failed", t)
            false
        }
    }

    /**
     * Нативный UDP-путь WireGuard: перебирает цели дозвона к `wg_endpoint`, пока туннель не поднимется.
     * Сеть для привязки: [network], иначе найденная bind-сеть, иначе [wifiNetwork], иначе [boundNetwork].
     */
    private suspend fun connectLockedTryNativeUdp(
        onCellular: Boolean,
        isLte: Boolean,
        wgJson: JSONObject,
        context: Context,
        wifiNetwork: Network?,
        boundNetwork: Network?,
        keyPair: KeyPair,
        vpnBypassPackages: List<String>,
        whitelistMode: Boolean,
        ruRouteHosts: List<String>,
        quiet: Boolean,
        network: Network? = null,
        preferFastLteHandshake: Boolean = onCellular || isLte
    ): Boolean {
        // Returns false when wg_endpoint has no usable host:port.
        val ep = endpointHostAndPort(JsonFields.str(wgJson, "wg_endpoint")) ?: return false
        // Bind preference: explicit network, then the found bind network, then the Wi-Fi
        // network, then the bound network; it may end up null.
        val bindNetwork = network ?: findBindNetwork(context) ?: wifiNetwork ?: boundNetwork
        // The VPN service is prepared and the process bound to the underlay before any target is
        // dialed.
        WireGuardManager.prepareVpnService(context)
        bindProcessToUnderlay(context, bindNetwork)
        // On cellular or LTE, LteEntry.lteDialTargets may give several targets and takes into
        // account whether the bind network has a global IPv6 address. Otherwise there is a single
        // target with WIFI_UDP_HANDSHAKE_MS.
        val ladder =
            if (preferFastLteHandshake) {
                LteEntry.lteDialTargets(ep.first, ep.second, hasGlobalIpv6(context, bindNetwork))
            } else {
                listOf(
                    LteEntry.UdpTarget(
                        "${ep.first}:${ep.second}",
                        WIFI_UDP_HANDSHAKE_MS
                    )
                )
            }
        for (target in ladder) {
            Log.i(
                "WelbeZo",
                "connect udp endpoint=${target.endpoint} handshakeMs=${target.handshakeMs} lteDial=$preferFastLteHandshake bind=${bindNetwork != null}",
            )
            // A target whose config cannot be built is skipped rather than ending the ladder.
            val cfg =
                buildWireGuardConfig(
                    json = wgJson,
                    keyPair = keyPair,
                    excludedFromVpn = vpnBypassPackages,
                    wgEndpointOverride = target.endpoint,
                    isLte = isLte,
                    whitelistMode = whitelistMode,
                    ruRouteHosts = ruRouteHosts,
                ) ?: continue
            // attemptWireGuard runs the hook up to twice per target, which re-applies the
            // underlying network and protects the bridge socket once the tun exists.
            val ok = attemptWireGuard(
                ctx = context,
                cfg = cfg,
                timeoutMs = target.handshakeMs,
                underlayHook = {
                    applyUnderlyingNetwork(bindNetwork)
                    WsUdpBridge.protectFromVpn()
                },
                keepConnectedAt = quiet,
            )
            if (ok) return true
            // Stops the failed tunnel so the next target starts clean. The first successful target
            // returns true.
            WireGuardManager.disconnect(context, false)
        }
        return false
    }

    /**
     * Host is the text before the first colon and port the text after the last. "host:51820" gives
     * ("host", 51820). A string with no colon is used whole as the port, so "443" gives ("443",
     * 443) and "host" gives null.
     */
    private fun endpointHostAndPort(ep: String): Pair<String, Int>? {
        val host = ep.substringBefore(':').trim()
        val port = ep.substringAfterLast(':', ep).toIntOrNull()
        return if (port != null && host.isNotBlank() && port in 1..65535) Pair(host, port) else null
    }

    /**
     * During migration (refreshFailed true) the reason is recorded but the UI is not switched to
     * Error.
     */
    private fun failUi(reason: ConnectFailReason, refreshFailed: Boolean, onState: (VpnUiState) -> Unit) {
        setLastFail(reason)
        if (!refreshFailed) onState(VpnUiState.Error)
    }

    /**
     * First network whose capabilities CompetingVpn recognises as this app's VPN; null when there
     * is no ConnectivityManager or no match.
     */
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

    /**
     * Records the store and writes config and apps on ioScope; it returns before the write
     * finishes.
     */
    private fun persistRemembered(
        session: SessionStore,
        cfg: String,
        apps: List<String>
    ) {
        store = session
        ioScope.launch {
            // The qualified name reaches the package-level function, not this member.
            ru.welbezo.app.vpn.persistRemembered(session, cfg, apps)
        }
    }

    /**
     * Nothing is written until some call has set store.
     */
    private fun persistDesire(desired: Boolean) {
        val session = store ?: return
        ioScope.launch { ru.welbezo.app.vpn.persistDesire(session, desired) }
    }

    /**
     * Clearing the HTTP status ties it to the reason that was just set.
     */
    private fun setLastFail(value: ConnectFailReason) {
        lastFail = value
        lastHttpStatus = null
    }

    // Ждём свежий handshake или рост принятых байтов на tun/ppp-интерфейсах.
    private suspend fun waitForTunRx(context: Context, timeoutMs: Long = 8_000): Boolean {
        // If this baseline is null (file unreadable or no tun/ppp lines), the loop only polls for
        // a handshake.
        val base = readTunCounters()
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            if (WireGuardManager.hasRecentHandshake(context)) return true
            if (base == null) {
                delay(40)
                continue
            }
            // If the counters disappear mid-wait, the loop stops early and falls to the final
            // check.
            val now = readTunCounters() ?: break
            // Example: base.rx 1_000 and now.rx 1_200 mean packets arrived, so true.
            if (now.rx > base.rx) return true
            delay(40)
        }
        // A final 200 ms grace, then one more handshake and RX check.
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
        // seen separates "no tun/ppp interface" (null) from interfaces that have 0 bytes.
        val file = File("/proc/net/dev")
        if (!file.canRead()) return null
        val rx = Ref.LongRef()
        val tx = Ref.LongRef()
        val seen = Ref.BooleanRef()
        file.forEachLine { line -> accumulateTunLine(rx, tx, seen, line) }
        return if (seen.element) ByteCounters(rx.element, tx.element) else null
    }

    /** Одна строка /proc/net/dev: RX/TX `tun*`/`ppp*` прибавляются к [rx]/[tx], [seen] — найден интерфейс. */
    internal fun accumulateTunLine(rx: Ref.LongRef, tx: Ref.LongRef, seen: Ref.BooleanRef, line: String?) =
        TunnelTraffic.parseTunLine(rx, tx, seen, line)

    /**
     * Stores the sanitized config, apps and route holes in memory, stamps the time, then writes to
     * disk on ioScope. When sanitizeConnectCache gives null, only store changes.
     */
    fun rememberPrefetch(
        session: SessionStore,
        cfg: String,
        apps: List<String>,
        extraV4: List<String>,
    ) {
        store = session
        val clean = sanitizeConnectCache(cfg) ?: return
        lastCfgRaw = clean
        lastApps = apps
        lastExtraV4 = extraV4
        lastCfgAtMs = System.currentTimeMillis()
        // With three arguments this call resolves to the package-level rememberPrefetch, not this
        // four-parameter member.
        ioScope.launch { rememberPrefetch(session, clean, apps) }
    }

    /**
     * Remembered synchronously first. toSet takes a snapshot for the background write, and
     * UNDISPATCHED starts that write on the caller's thread until its first suspension.
     */
    fun saveExcludedPackages(app: DubnaApp, packages: Set<String>) {
        ExcludeDefaults.remember(app, packages)
        val snapshot = packages.toSet()
        ioScope.launch(start = CoroutineStart.UNDISPATCHED) {
            ru.welbezo.app.vpn.saveExcludedPackages(app, snapshot)
        }
    }

    fun noteFail(reason: ConnectFailReason) = setLastFail(reason)

    /**
     * Keeps the first reason recorded since the last clear.
     */
    fun noteFailIfEmpty(reason: ConnectFailReason) {
        if (lastFail == ConnectFailReason.None) setLastFail(reason)
    }

    fun clearFail() = setLastFail(ConnectFailReason.None)

    /**
     * Example: cached at 1_000_000 ms, now 1_800_000 gives 800_000 < 900_000, so true; at
     * 1_900_000 it is 900_000, so false.
     */
    fun canReuseConfig(nowMs: Long = System.currentTimeMillis()): Boolean =
        lastCfgRaw != null && lastCfgAtMs > 0 && nowMs - lastCfgAtMs < CONFIG_MAX_AGE_MS

    /**
     * Clears the memory cache at once. The disk copy is cleared in the background, and only when a
     * store is known.
     */
    fun forgetCachedConfig() {
        lastCfgRaw = null
        lastApps = emptyList()
        lastExtraV4 = null
        lastCfgAtMs = 0L
        val store = store
        if (store != null) ioScope.launch { forgetCachedConfig(store) }
    }

    /** Подхватить last-good конфиг с диска. */
    suspend fun hydrate(store: SessionStore) {
        // If loadConnectCache gives null, memory stays as it was. lastExtraV4 is not touched here.
        this.store = store
        val snap = store.loadConnectCache() ?: return
        lastCfgRaw = snap.cfg
        lastApps = snap.apps
        lastCfgAtMs = snap.atMs
        Log.i("WelbeZo", "hydrated connect-config ageMs=${System.currentTimeMillis() - snap.atMs}")
    }

    /** Заранее считает split (lastExtraV4) из закешированного конфига. */
    fun warmCachedSplit() {
        // With no cached config or holes already present, nothing happens. A config that fails to
        // parse passes null pause lists on.
        val cfg = lastCfgRaw ?: return
        if (lastExtraV4 == null) {
            val pauseLists = runCatching { JSONObject(cfg).optJSONObject("pause_lists") }.getOrNull()
            lastExtraV4 = PauseHoles.fromHosts(RuSplitTunnel.parsePauseListDomains(pauseLists))
        }
    }

    /**
     * Records that no tunnel is wanted and resets CompetingVpn; the tunnel itself is not stopped
     * here.
     */
    fun onUserDisconnect() {
        persistDesire(false)
        CompetingVpn.reset()
    }

    /**
     * Only acts when the tunnel looks connected or is still wanted; the work runs on ioScope.
     */
    fun reconnectIfUp(app: DubnaApp, context: Context, onSessionExpired: () -> Unit) {
        if (!VpnRuntime.looksConnected(context) && !VpnRuntime.desiredTunnel) return
        ioScope.launch { ru.welbezo.app.vpn.reconnectIfUp(app, context, onSessionExpired) }
    }

    /**
     * Runs one pass under gate. With ifStale, when no tunnel is wanted it returns false, and when
     * one is wanted and already looks connected it returns true, in both cases without connecting.
     * For a migration, endMigrate runs in finally even when the pass throws or is cancelled.
     */
    suspend fun connect(
        app: DubnaApp,
        context: Context,
        onState: (VpnUiState) -> Unit,
        onSessionExpired: () -> Unit,
        migrate: Boolean = false,
        ifStale: Boolean = false,
    ): Boolean = gate.withLock {
        // Nothing to do when no tunnel is wanted or it already looks up.
        if (ifStale && (!VpnRuntime.desiredTunnel || VpnRuntime.looksConnected(context))) {
            return@withLock VpnRuntime.desiredTunnel
        }
        if (migrate) VpnRuntime.beginMigrate()
        try {
            connectLocked(app, context, onState, onSessionExpired, migrate)
        } finally {
            if (migrate) VpnRuntime.endMigrate()
        }
    }

    /**
     * Один проход подключения под [gate]: ключ, конфиг (кэш до 15 мин или API), split, нативный UDP,
     * затем повтор по сотовой сети и WSS. false — причина в [lastFail]; при миграции Error не шлётся.
     */
    private suspend fun connectLocked(
        app: DubnaApp,
        context: Context,
        onState: (VpnUiState) -> Unit,
        onSessionExpired: () -> Unit,
        migrate: Boolean,
    ): Boolean {
        // Cleared first so noteFailIfEmpty can later tell whether an attempt in this pass recorded
        // a reason.
        clearFail()
        // A migration keeps the tunnel shown as On, so only a fresh connect shows Connecting.
        if (!migrate) onState(VpnUiState.Connecting)
        val session = app.session
        store = session
        return try {
            val keyPair = WireGuardManager.loadOrCreateKeyPair(session)
            // The cache is used only if it is fresh and parses; otherwise a new config is fetched.
            val cached = lastCfgRaw?.takeIf { canReuseConfig() }?.let { runCatching { JSONObject(it) }.getOrNull() }
            val configRef = Ref.ObjectRef<JSONObject>()
            configRef.element = connectConfig(cached != null, cached, app, keyPair)
            // A freshly fetched config becomes the cache and its holes are reset so they are
            // recomputed from it.
            if (cached == null) {
                lastCfgRaw = sanitizeConnectCache(configRef.element.toString())
                lastCfgAtMs = System.currentTimeMillis()
                lastExtraV4 = null
            }
            // Full-tunnel mode means no excluded apps, no holes, and whitelistMode false in
            // tryNativeUdp.
            val fullTunnel = session.strictTunnel()
            lastApps =
                if (fullTunnel) emptyList() else excludedAppsFromPauseLists(context, configRef, session.extraExcludePackages().toSet())
            val holes =
                if (fullTunnel) emptyList() else lastExtraV4 ?: extraV4(configRef.element.optJSONObject("pause_lists")).also { lastExtraV4 = it }
            val wifiActive = currentUnderlay(context) == VpnUnderlay.Wifi
            val boundNetwork = findBindNetwork(context)
            // wifiNetwork is set only when Wi-Fi is the underlay.
            val wifiNetwork = if (wifiActive) boundNetwork else null
            val nativeHandlerActive = JsonFields.str(configRef.element, "wg_endpoint").isNotBlank()
            // The || short-circuits, so the cellular retry and WSS fallback run only when the
            // first native try fails.
            val ok =
                tryNativeUdp(
                    nativeHandlerActive,
                    wifiActive,
                    configRef,
                    context,
                    boundNetwork,
                    wifiNetwork,
                    keyPair,
                    configRef,
                    fullTunnel,
                    holes,
                    migrate,
                    null,
                    forceNative = false,
                ) ||
                    retryNativeOnCellularThenWss(
                        context, wifiActive, boundNetwork, wifiNetwork, nativeHandlerActive, configRef, keyPair,
                        configRef, fullTunnel, holes, migrate, configRef, app,
                    )
            if (!ok) {
                // A reason recorded by an attempt (WSS, other VPN) is kept.
                noteFailIfEmpty(ConnectFailReason.Handshake)
                // Any half-started tunnel is stopped before the failure is reported.
                WireGuardManager.disconnect(context)
                failUi(lastFail, migrate, onState)
                return false
            }
            // On success the config and the wish to stay connected are saved, mobility tracking
            // starts, and the server hostname goes to the session monitor.
            lastCfgRaw?.let { persistRemembered(session, it, lastApps) }
            persistDesire(true)
            VpnMobility.start(app)
            VpnSessionMonitor.setNode(JsonFields.str(configRef.element, "server_hostname"))
            true
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Log.e(TAG, "connect failed", e)
            // Session expiry is signalled before the UI gets the failure state.
            if (e.isSessionExpiredError()) onSessionExpired()
            failUi(mapConnectException(e), migrate, onState)
            // Set after failUi because setLastFail clears the status. A non-API exception leaves
            // it null.
            lastHttpStatus = (e as? ApiException)?.code
            false
        }
    }

    /**
     * Нативный UDP по конфигу [configRef] через [connectLockedTryNativeUdp]. [nativeHandlerActive] —
     * в конфиге есть UDP-endpoint ([forceNative] пробует и без него); [cellularNetwork] — дозвон по
     * сотовой сети; [fullTunnel] — без split; [ruRouteHosts] — IPv4-дыры; [migrating] — тихая миграция.
     */
    private suspend fun tryNativeUdp(
        nativeHandlerActive: Boolean,
        wifiActive: Boolean,
        configRef: Ref.ObjectRef<JSONObject>,
        context: Context,
        boundNetwork: Network?,
        wifiNetwork: Network?,
        keyPair: KeyPair,
        altConfigRef: Ref.ObjectRef<JSONObject>,
        fullTunnel: Boolean,
        ruRouteHosts: List<String>,
        migrating: Boolean,
        cellularNetwork: Network?,
        forceNative: Boolean,
    ): Boolean {
        // Without a UDP endpoint in the config, only a forced retry goes on.
        if (!nativeHandlerActive && !forceNative) return false
        // true when a cellular network is given or Wi-Fi is not active. It also serves as isLte,
        // which picks the LTE dial ladder.
        val onCellular = cellularNetwork != null || !wifiActive
        return connectLockedTryNativeUdp(
            onCellular = onCellular,
            isLte = onCellular,
            wgJson = configRef.element,
            context = context,
            wifiNetwork = wifiNetwork,
            boundNetwork = boundNetwork,
            keyPair = keyPair,
            vpnBypassPackages = if (fullTunnel) emptyList() else lastApps,
            whitelistMode = !fullTunnel,
            ruRouteHosts = if (fullTunnel) emptyList() else ruRouteHosts,
            quiet = migrating,
            network = cellularNetwork,
        )
    }

    /**
     * WSS-путь: локальный UDP-мост [WsUdpBridge] к `wg_ws_endpoints` (иначе [LteEntry.wsUrls]) и конфиг
     * без AWG-мусора с endpoint `127.0.0.1:<порт>`. Кэш не хранит тикет, поэтому без него конфиг
     * запрашивается заново.
     */
    private suspend fun connectViaWss(
        context: Context,
        configRef: Ref.ObjectRef<JSONObject>,
        altConfigRef: Ref.ObjectRef<JSONObject>,
        app: DubnaApp,
        keyPair: KeyPair,
        thirdConfigRef: Ref.ObjectRef<JSONObject>,
        fullTunnel: Boolean,
        ruRouteHosts: List<String>,
        migrating: Boolean,
        network: Network?,
        socketBindMark: Int? = null,
        wssPreferQuiet: Boolean = looksLikeCellularUplink(context),
    ): Boolean {
        // The refetched config replaces configRef.element, so the caller's ref sees it as well.
        if (JsonFields.str(configRef.element, "wg_ws_ticket").isBlank()) {
            configRef.element = connectConfig(false, null, app, keyPair)
        }
        val json = configRef.element
        val ticket = JsonFields.str(json, "wg_ws_ticket")
        val listed = json.optJSONArray("wg_ws_endpoints")
        // Listed entries are trimmed and blanks dropped; with none left, LteEntry.wsUrls supplies
        // the URLs.
        val urls =
            (0 until (listed?.length() ?: 0)).map { listed!!.optString(it).trim() }.filter { it.isNotEmpty() }
                .ifEmpty { LteEntry.wsUrls(shouldUseCloudflareEntry(context)) }
        WireGuardManager.prepareVpnService(context)
        for (url in urls) {
            Log.i(TAG, "connect wss url=$url bind=${network != null} quiet=$wssPreferQuiet")
            // EntryOrder.opening marks the URL before the bridge starts; rememberOpening runs only
            // after a successful handshake.
            EntryOrder.opening(url)
            // When the bridge cannot open, the reason becomes Wss, the bridge is stopped and the
            // next URL is tried.
            val port =
                try {
                    WsUdpBridge.start(context, url, network, ticket)
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    Log.w(TAG, "wss open failed $url", e)
                    setLastFail(ConnectFailReason.Wss)
                    WsUdpBridge.stop()
                    continue
                }
            // stripAwg gives the WSS profile (lower MTU, 10 s keepalive, at most 1 junk packet). A
            // build failure ends the whole WSS path with false rather than moving to the next URL.
            val cfg =
                buildWireGuardConfig(
                    json = json,
                    keyPair = keyPair,
                    excludedFromVpn = if (fullTunnel) emptyList() else lastApps,
                    wgEndpointOverride = "127.0.0.1:$port",
                    stripAwg = true,
                    isLte = currentUnderlay(context) == VpnUnderlay.Cellular,
                    whitelistMode = !fullTunnel,
                    ruRouteHosts = if (fullTunnel) emptyList() else ruRouteHosts,
                ) ?: return false
            val ok = attemptWireGuard(
                ctx = context,
                cfg = cfg,
                timeoutMs = WSS_HANDSHAKE_MS,
                useWsBridge = true,
                underlayHook = {
                    applyUnderlyingNetwork(network)
                    WsUdpBridge.protectFromVpn()
                },
                keepConnectedAt = migrating,
            )
            if (ok) {
                EntryOrder.rememberOpening()
                // Clears Wss reasons left by earlier URLs that failed.
                clearFail()
                return true
            }
            // Stops the tunnel before the next URL.
            WireGuardManager.disconnect(context)
        }
        // Wss is recorded only if no URL left a reason.
        noteFailIfEmpty(ConnectFailReason.Wss)
        return false
    }

    /**
     * Waits for any running connection pass, then stops the tunnel. The saved wish to stay
     * connected is not changed.
     */
    suspend fun disconnect(context: Context) {
        gate.withLock {
            WireGuardManager.disconnect(context)
        }
    }

    /** Ждёт появления VPN-сети до истечения таймаута, опрашивая каждые 40 мс. */
    private suspend fun waitForVpnNetwork(context: Context, timeoutMs: Long = 4000L): Network? {
        val deadline = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < deadline) {
            val network = findVpnNetwork(context)
            if (network != null) return network
            delay(40L)
        }
        // One last look after the deadline, so a network that appears at the very end still
        // counts.
        return findVpnNetwork(context)
    }

    /** true — пришли пакеты через WS-мост, был свежий handshake или вырос RX туннеля. */
    private suspend fun waitForWsOrTun(context: Context, timeoutMs: Long): Boolean {
        // Unlike waitForTunRx there is no final grace delay, and the check after the deadline
        // ignores RX counters.
        val before = readTunCounters()
        val deadline = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < deadline) {
            if (WsUdpBridge.recvPackets() > 0) return true
            if (WireGuardManager.hasRecentHandshake(context)) return true
            val now = readTunCounters()
            if (before != null && now != null && now.rx > before.rx) return true
            delay(40L)
        }
        return WsUdpBridge.recvPackets() > 0 || WireGuardManager.hasRecentHandshake(context)
    }

    /**
     * Byte totals summed over all tun/ppp interfaces; the waits above compare only rx.
     */
    data class ByteCounters(val rx: Long, val tx: Long)

}
