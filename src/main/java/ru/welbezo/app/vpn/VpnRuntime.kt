package ru.welbezo.app.vpn

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.SystemClock
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import ru.welbezo.app.vpn.VpnRuntimeKt.restoredElapsedRealtime

/**
 * Общее состояние VPN в процессе: статус туннеля ([status]) и флаги желаемого
 * и переходного состояния.
 */
object VpnRuntime {
    const val DISABLED = 0
    const val CONNECTING = 1
    const val CONNECTED = 2
    const val DISCONNECTING = 3

    private val _status = MutableStateFlow(DISABLED)
    val status: StateFlow<Int> = _status.asStateFlow()

    /**
     * Число уже сделанных авто-реконнектов; сбрасывается в [noteTunnelAlive]
     * и [markUserDisconnect].
     */
    @Volatile
    private var autoReconnects = 0

    @Volatile
    var desiredTunnel = false
        private set

    /** Пользователь явно просил VPN. */
    @JvmStatic
    fun wantTunnel() {
        desiredTunnel = true
    }

    /** Идёт подъём backend'а ([beginBringUp]/[endBringUp]). */
    @Volatile
    var bringingUp = false
        private set

    @JvmStatic
    fun beginBringUp() {
        bringingUp = true
    }

    @JvmStatic
    fun endBringUp() {
        bringingUp = false
    }

    /** Идёт переключение backend'а ([beginMigrate]/[endMigrate]). */
    @Volatile
    var migrating = false
        private set

    @JvmStatic
    fun beginMigrate() {
        migrating = true
    }

    @JvmStatic
    fun endMigrate() {
        migrating = false
    }

    /** Момент подъёма туннеля (wall-clock). 0 — туннель не поднят. */
    @Volatile
    var connectedAtMs = 0L
        private set

    /** Тот же подъём в monotonic-времени: длительность сессии не зависит от смены часов. */
    @Volatile
    private var connectedAtElapsedMs = 0L

    /** Время последнего намеренного отключения; в течение [DISCONNECT_GRACE_MS] после него
     *  [looksConnected] возвращает false. */
    @Volatile
    private var disconnectRequestedAtMs = 0L

    private const val DISCONNECT_GRACE_MS = 5_000L

    @JvmStatic
    @Synchronized
    fun markConnected() {
        // Only the first call after a clear sets the moment, so repeated CONNECTED reports keep
        // the original start.
        if (connectedAtMs == 0L) {
            connectedAtMs = System.currentTimeMillis()
            connectedAtElapsedMs = SystemClock.elapsedRealtime()
        }
    }

    /** Длительность текущей сессии в секундах; 0, если туннель не поднят. */
    fun connectedDurationSeconds(): Long =
        if (connectedAtMs != 0L) {
            ((SystemClock.elapsedRealtime() - connectedAtElapsedMs) / 1000L).coerceAtLeast(0L)
        } else {
            0L
        }

    /** Восстанавливает момент подъёма сессии и пересчитывает monotonic-якорь. */
    @JvmStatic
    @Synchronized
    fun restoreConnectedAt(epochMs: Long) {
        // This never overwrites a moment already set by markConnected. Non-positive epochMs is
        // ignored.
        if (connectedAtMs == 0L && epochMs > 0L) {
            // sinceMs is clamped so a future epochMs counts as zero elapsed. For example, epochMs
            // ten seconds ago gives sinceMs = 10_000.
            val sinceMs = (System.currentTimeMillis() - epochMs).coerceAtLeast(0L)
            connectedAtMs = epochMs
            connectedAtElapsedMs = restoredElapsedRealtime(SystemClock.elapsedRealtime(), sinceMs)
        }
    }

    /** Гасит подкладку длительности (см. [connectedAtMs]). */
    @JvmStatic
    fun clearConnectedAt() {
        connectedAtMs = 0L
        connectedAtElapsedMs = 0L
    }

    @JvmStatic
    fun noteTunnelAlive() {
        autoReconnects = 0
    }

    /** Взвод авто-действия: true — можно, false — бюджет уже потрачен. */
    @JvmStatic
    fun takeAutoReconnect(): Boolean {
        // The budget is one automatic reconnect until noteTunnelAlive or markUserDisconnect resets
        // the counter.
        if (autoReconnects >= 1) return false
        autoReconnects++
        return true
    }

    /** Пользователь погасил VPN. */
    @JvmStatic
    fun markUserDisconnect() {
        desiredTunnel = false
        migrating = false
        bringingUp = false
        autoReconnects = 0
        // This timestamp starts the DISCONNECT_GRACE_MS window checked by looksConnected.
        disconnectRequestedAtMs = System.currentTimeMillis()
        clearConnectedAt()
        _status.value = DISABLED
    }

    /** Статус туннеля от charon. */
    @JvmStatic
    fun onCharonStatus(status: Int) {
        _status.value = status
    }

    /** Сброс статуса; при [keepConnectedAt] момент подъёма сохраняется. */
    @JvmStatic
    fun reset(keepConnectedAt: Boolean = false) {
        _status.value = DISABLED
        // Zeroing this ends the post-disconnect grace period, so looksConnected can report true
        // again immediately.
        disconnectRequestedAtMs = 0L
        if (!keepConnectedAt) clearConnectedAt()
    }

    /** Есть ли в системе сеть с транспортом VPN. */
    fun isSystemVpnUp(context: Context): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return false
        @Suppress("DEPRECATION")
        return connectivityManager.allNetworks.any { network ->
            connectivityManager.getNetworkCapabilities(network)?.hasTransport(NetworkCapabilities.TRANSPORT_VPN) == true
        }
    }

    /** Туннель выглядит рабочим: статус CONNECTED, системный VPN поднят, есть underlay
     *  и свежие признаки трафика. */
    fun looksConnected(context: Context): Boolean {
        // Сразу после намеренного отключения зелёным не показываем.
        if (disconnectRequestedAtMs != 0L && System.currentTimeMillis() - disconnectRequestedAtMs < DISCONNECT_GRACE_MS) return false
        // Freshness windows are 45 s of WS-bridge receive silence, or 180 s since the last
        // WireGuard handshake when no bridge is running.
        return _status.value == CONNECTED &&
            isSystemVpnUp(context) &&
            hasInternetUnderlay(context) && when {
                // Через WS-мост: жив, пока из него недавно приходили данные.
                WsUdpBridge.running.get() -> System.currentTimeMillis() - WsUdpBridge.lastRecvAtMs < TunnelLiveness.FRESH_MS

                // Иначе — свежая проба здоровья или недавний WG-handshake.
                else -> TunnelHealthProbe.isFresh() || WireGuardManager.hasRecentHandshake(context, 180_000L)
            }
    }
}
