/*
 * Drives one AmneziaWG tunnel through a lazily built GoBackend, and is itself the Tunnel whose
 * state changes the backend reports back. prepareVpnService starts DubnaTunnelService in the
 * foreground and then waits for WsUdpBridge.protectFromVpn to succeed. connect and disconnect
 * raise or lower the tunnel and mirror the result into VpnRuntime and the notification. Both bump
 * a shared generation counter, exposed as generation, so earlier work can tell it has been
 * superseded. The key pair is cached in memory and persisted through SessionStore.
 */
package ru.welbezo.app.vpn

import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.core.content.ContextCompat
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import java.util.concurrent.atomic.AtomicLong
import org.amnezia.awg.backend.Backend
import org.amnezia.awg.backend.GoBackend
import org.amnezia.awg.backend.NoopTunnelActionHandler
import org.amnezia.awg.backend.Tunnel
import org.amnezia.awg.config.Config
import org.amnezia.awg.crypto.Key
import org.amnezia.awg.crypto.KeyFormatException
import org.amnezia.awg.crypto.KeyPair
import ru.welbezo.app.SessionStore

object WireGuardManager : Tunnel {

    private const val TUNNEL_NAME = "dubna-vpn"

    private val connectionGeneration = AtomicLong()

    @Volatile
    private var cachedKeyPair: KeyPair? = null

    @Volatile
    private var backendInstance: Backend? = null

    /**
     * Double-checked locking: the unlocked read is the fast path, and the second read under the
     * lock keeps two racing callers from each building a GoBackend. Only the application context
     * is passed, so the singleton never holds an Activity.
     */
    private fun backend(context: Context): Backend {
        backendInstance?.let { return it }
        synchronized(this) {
            backendInstance?.let { return it }
            backendInstance =
                GoBackend(TunnelBackendContext(context.applicationContext), NoopTunnelActionHandler())
            return backendInstance!!
        }
    }

    suspend fun prepareVpnService(context: Context) =
        withContext(Dispatchers.IO) {
            backend(context)
            val intent = Intent(context.applicationContext, DubnaTunnelService::class.java)
            ContextCompat.startForegroundService(context.applicationContext, intent)
        }.also {
            // Polls up to 20 times with 40 ms pauses, about 800 ms in all. On timeout it only logs
            // a warning and returns normally.
            repeat(20) {
                if (WsUdpBridge.protectFromVpn()) return@also
                delay(40)
            }
            Log.w("WelbeZo", "prepareVpnService: protect not ready")
        }

    fun hasRecentHandshake(context: Context, maxAgeMillis: Long = 30_000L): Boolean {
        val stats =
            runCatching {
                backend(context).getStatistics(this)
            }.getOrNull() ?: return false
        val now = System.currentTimeMillis()
        // Any one peer is enough. With the default 30 000 ms, a handshake 10 s ago gives 10 000,
        // which is in range, so the result is true. A timestamp of 0 means no handshake and is
        // skipped.
        for (key in stats.peers()) {
            val ts = stats.peer(key)?.latestHandshakeEpochMillis() ?: 0L
            // Tolerates handshake timestamps up to 5 s in the future.
            if (ts > 0L && now - ts in -5_000L..maxAgeMillis) return true
        }
        return false
    }

    fun trafficCounters(context: Context): Pair<Long, Long>? {
        // Statistics are read only while a tunnel is wanted or already reported connected.
        // Otherwise the result is null rather than a zero pair.
        if (!VpnRuntime.desiredTunnel && VpnRuntime.status.value != VpnRuntime.CONNECTED) {
            return null
        }
        val stats =
            runCatching {
                backend(context).getStatistics(this)
            }.getOrNull() ?: return null
        // The pair is (received, sent), with negative totals clamped to 0.
        return Pair(stats.totalRx().coerceAtLeast(0L), stats.totalTx().coerceAtLeast(0L))
    }

    suspend fun connect(context: Context, config: Config) {
        // Bumping the generation lets anyone holding an earlier generation value see that a
        // newer connect or disconnect has happened.
        connectionGeneration.incrementAndGet()
        ConnectionTrace.mark("T1_native_api")
        TunnelHealthProbe.clear()
        VpnNotificationService.show(context, true)
        withContext(Dispatchers.IO) {
            ConnectionTrace.mark("T3_tunnel_initialization")
            ConnectionTrace.mark("T4_handshake_wait")
            // If setState throws, the exception propagates and the second show call below is
            // skipped.
            backend(context).setState(this@WireGuardManager, Tunnel.State.UP, config)
        }
        VpnNotificationService.show(context, false)
    }

    internal val generation: Long get() = connectionGeneration.get()

    suspend fun disconnect(context: Context, stopBridge: Boolean = true) {
        connectionGeneration.incrementAndGet()
        TunnelHealthProbe.clear()
        withContext(Dispatchers.IO) {
            // A failure to bring the tunnel down is swallowed, so the bridge, status and
            // notification are still torn down.
            runCatching { backend(context).setState(this@WireGuardManager, Tunnel.State.DOWN, null) }
        }
        if (stopBridge) WsUdpBridge.stop()
        VpnRuntime.onCharonStatus(VpnRuntime.DISABLED)
        VpnNotificationService.stop(context)
    }

    suspend fun loadOrCreateKeyPair(store: SessionStore): KeyPair {
        cachedKeyPair?.let { return it }
        // A blank or malformed stored key falls through to generating a new pair, which overwrites
        // the stored key.
        store.wireGuardPrivateKeyValue()?.takeIf { it.isNotBlank() }?.let { b64 ->
            val pair =
                try {
                    KeyPair(Key.fromBase64(b64))
                } catch (e: KeyFormatException) {
                    null
                }
            pair?.let {
                cachedKeyPair = it
                return it
            }
        }
        return KeyPair().also {
            store.saveWireGuardPrivateKey(it.privateKey.toBase64())
            cachedKeyPair = it
        }
    }

    fun forgetCachedKeys() {
        // Clears only the memory cache, so the next load reads SessionStore again.
        cachedKeyPair = null
    }

    fun warm(context: Context) {
        runCatching { backend(context.applicationContext) }
    }

    override fun getName(): String = TUNNEL_NAME

    override fun isIpv4ResolutionPreferred(): Boolean = true

    override fun onStateChange(newState: Tunnel.State) {
        // Every state other than UP is reported as DISABLED.
        VpnRuntime.onCharonStatus(if (newState == Tunnel.State.UP) VpnRuntime.CONNECTED else VpnRuntime.DISABLED)
    }
}
