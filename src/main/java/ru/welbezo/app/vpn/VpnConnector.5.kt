package ru.welbezo.app.vpn

import android.content.Context
import android.net.Network
import android.util.Log
import b2.c_2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.json.JSONObject
import ru.welbezo.app.DubnaApp
import ru.welbezo.app.SessionStore
import ru.welbezo.app.chrome.ExcludeDefaults
import ru.welbezo.app.sanitizeConnectCache

object VpnConnector {

    private val gate = Mutex()
    // Scope for fire-and-forget persistence work.
    private val ioScope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    @Volatile private var store: SessionStore? = null

    @Volatile
    private var lastCfgRaw: String? = null

    @Volatile private var lastApps: List<String> = emptyList()

    @Volatile
    internal var lastCfgAtMs: Long = 0L

    @Volatile private var lastExtraV4: List<String>? = null

    private const val CONFIG_MAX_AGE_MS = 15 * 60_000L

    @Volatile
    var lastFail: ConnectFailReason = ConnectFailReason.None
        private set

    @Volatile
    var lastHttpStatus: Int? = null
        private set

    fun rememberPrefetch(
        session: SessionStore,
        cfg: String,
        apps: List<String>,
        extraV4: List<String>,
    ) {
        store = session
        // If sanitizing rejects the config, nothing is cached, but the store is still remembered.
        val clean = sanitizeConnectCache(cfg) ?: return
        lastCfgRaw = clean
        lastApps = apps
        lastExtraV4 = extraV4
        lastCfgAtMs = System.currentTimeMillis()
        ioScope.launch { session.saveConnectCache(clean, apps) }
    }

    fun saveExcludedPackages(app: DubnaApp, packages: Set<String>) {
        ExcludeDefaults.remember(app, packages)
        // Copy the set so later changes by the caller cannot alter what is persisted. UNDISPATCHED
        // starts the save on the calling thread before its first suspension.
        val snapshot = packages.toSet()
        ioScope.launch(start = CoroutineStart.UNDISPATCHED) {
            SessionStore(app).saveExcludedPackages(snapshot, capToDefaults = true)
        }
    }

    fun noteFail(reason: ConnectFailReason) = setLastFail(reason)

    fun noteFailIfEmpty(reason: ConnectFailReason) {
        // Keeps the first reason recorded and does not overwrite it.
        if (lastFail == ConnectFailReason.None) setLastFail(reason)
    }

    fun clearFail() = setLastFail(ConnectFailReason.None)

    /**
     * A config is reusable only while it is under 15 minutes old. Saved at 1,000,000 ms, it is
     * already stale at 1,900,000 ms, because 900,000 is not below the limit. A zero timestamp
     * means it was cleared.
     */
    fun canReuseConfig(nowMs: Long): Boolean =
        lastCfgRaw != null && lastCfgAtMs > 0 && nowMs - lastCfgAtMs < CONFIG_MAX_AGE_MS

    fun forgetCachedConfig() {
        lastCfgRaw = null
        lastApps = emptyList()
        lastExtraV4 = null
        lastCfgAtMs = 0L
        // Capture the store now so the coroutine clears the one seen at this moment.
        val store = store
        if (store != null) ioScope.launch { store.clearConnectCache() }
    }

    /** Подхватить last-good конфиг с диска. */
    suspend fun hydrate(store: SessionStore) {
        this.store = store
        val snap = store.loadConnectCache() ?: return
        lastCfgRaw = snap.cfg
        lastApps = snap.apps
        // The split is not restored from disk; warmCachedSplit computes it later.
        lastCfgAtMs = snap.atMs
        Log.i("WelbeZo", "hydrated connect-config ageMs=${System.currentTimeMillis() - snap.atMs}")
    }

    /** Заранее считает split (lastExtraV4) из закешированного конфига. */
    fun warmCachedSplit() {
        val cfg = lastCfgRaw ?: return
        if (lastExtraV4 == null) {
            // Malformed JSON gives null pause lists instead of throwing.
            val pauseLists = runCatching { JSONObject(cfg).optJSONObject("pause_lists") }.getOrNull()
            lastExtraV4 = PauseHoles.fromHosts(RuSplitTunnel.parsePauseListDomains(pauseLists))
        }
    }

    fun onUserDisconnect() {
        persistDesire(false)
        CompetingVpn.reset()
    }

    fun reconnectIfUp(app: DubnaApp, context: Context, onSessionExpired: () -> Unit) {
        if (!VpnRuntime.looksConnected(context) && !VpnRuntime.desiredTunnel) return
        ioScope.launch { reconnectIfUpTask(app, context, onSessionExpired) }
    }

    suspend fun connect(
        app: DubnaApp,
        context: Context,
        session: c_2,
        presentLauncher: () -> Unit,
        migrate: Boolean,
        ifStale: Boolean,
    ): Boolean = gate.withLock {
        // Nothing to do when no tunnel is wanted or it already looks up.
        if (ifStale && (!VpnRuntime.desiredTunnel || VpnRuntime.looksConnected(context))) {
            // Returns false when no tunnel is wanted and true when it already looks up.
            return@withLock VpnRuntime.desiredTunnel
        }
        if (migrate) VpnRuntime.beginMigrate()
        try {
            connectLocked(app, context, session, presentLauncher, migrate)
        } finally {
            // Migration always ends, even when connecting throws.
            if (migrate) VpnRuntime.endMigrate()
        }
    }

    suspend fun disconnect(context: Context) {
        // Same gate as connect, so a disconnect never interleaves with a connect.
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
        // One last check, so a network that appears during the final delay is still found.
        return findVpnNetwork(context)
    }

    /** true — пришли пакеты через WS-мост, был свежий handshake или вырос RX туннеля. */
    private suspend fun waitForWsOrTun(context: Context, timeoutMs: Long): Boolean {
        val before = readTunCounters()
        val deadline = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < deadline) {
            if (WsUdpBridge.recvPackets() > 0) return true
            if (WireGuardManager.hasRecentHandshake(context)) return true
            val now = readTunCounters()
            // RX growth counts only when both readings exist.
            if (before != null && now != null && now.rx > before.rx) return true
            delay(40L)
        }
        return WsUdpBridge.recvPackets() > 0 || WireGuardManager.hasRecentHandshake(context)
    }

    data class ByteCounters(val rx: Long, val tx: Long)

}
