package ru.welbezo.app.vpn

import android.content.Context
import android.util.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.sync.Mutex
import org.amnezia.awg.config.Config
import ru.welbezo.app.SessionStore
import java.util.concurrent.CancellationException
import kotlin.coroutines.coroutineContext

/**
 * Подключает VPN.
 */
object VpnConnector {
    private const val TAG = "WelbeZo"

    @Volatile
    private var lastCfgAtMs: Long = 0L

    @Volatile
    private var lastCfgRaw: String? = null

    @Volatile
    private var lastExtraV4: List<String>? = null

    @Volatile
    private var lastHttpStatus: Int? = null

    @Volatile
    private var store: SessionStore? = null

    private val gate = Mutex()
    private val ioScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val policyWrites = Mutex()

    @Volatile
    private var lastApps: List<String> = emptyList()

    @Volatile
    private var lastFail: ConnectFailReason = ConnectFailReason.None

    /**
     * Returns true only when a handshake is seen and verifyTunnelPath passes; any non-cancellation
     * exception yields false.
     */
    private suspend fun attemptWireGuard(
        ctx: Context,
        cfg: Config,
        timeoutMs: Long = 8_000,
        useWsBridge: Boolean = false,
        ipFastHook: (suspend () -> Unit)? = null,
        wipePoints: Boolean = false,
    ): Boolean {
        coroutineContext.ensureActive()
        // Checked before reset so a withdrawn tunnel request leaves runtime state untouched.
        if (!VpnRuntime.desiredTunnel) return false
        VpnRuntime.reset(wipePoints)
        return try {
            val started = System.currentTimeMillis()
            WireGuardManager.connect(ctx, cfg)
            if (CompetingVpn.otherVpnOccupiesTun(ctx)) {
                Log.e(TAG, "attemptWireGuard: other vpn still owns tun")
                return false
            }
            WsUdpBridge.protectFromVpn()
            // первый вызов хука: ошибки игнорируются
            if (ipFastHook != null) {
                runCatching { ipFastHook() }
            }
            val vpnNet = waitForVpnNetwork(ctx)
            if (vpnNet == null) {
                Log.e(TAG, "attemptWireGuard: tun did not appear")
                return false
            }
            // Second hook call, now that the tunnel network exists; unlike the first, its
            // exception is caught below and the attempt returns false.
            ipFastHook?.invoke()
            if (WireGuardManager.hasRecentHandshake(ctx)) {
                ConnectionTrace.mark("T5_handshake_observed")
                Log.i(TAG, "attemptWireGuard: handshake ok")
                // A recent handshake skips the wait below.
                return verifyTunnelPath(ctx)
            }
            // оставшееся время, но не меньше 3 с
            val left = (timeoutMs - (System.currentTimeMillis() - started)).coerceAtLeast(3_000L)
            // With timeoutMs 8000 and 6500 ms elapsed, 1500 is left, so the wait gets 3000 ms.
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

}
