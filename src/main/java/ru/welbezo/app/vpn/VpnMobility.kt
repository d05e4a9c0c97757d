/*
 * Runs one background loop that checks the underlying network every 250 ms and tells WsUdpBridge
 * when it changes. It reads VpnRuntime to judge whether the tunnel looks connected. This work runs
 * only while a tunnel is desired and no bring-up or migration is in progress. In that state the
 * loop records failure or success and asks RecoveryBackoff whether to call VpnConnector.connect
 * again. start and stop are synchronized around watchJob, so repeated start calls keep a single
 * loop.
 */
package ru.welbezo.app.vpn

import android.content.Context
import android.net.Network
import android.os.SystemClock
import android.util.Log
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import ru.welbezo.app.DubnaApp

/**
 * Watchdog туннеля для смены сетей Wi‑Fi/mobile.
 *
 * Каждые 250 мс следит за underlay-сетью и состоянием туннеля и при необходимости
 * запускает восстановление с backoff.
 */
object VpnMobility {
  private var watchJob: Job? = null
  /**
   * With SupervisorJob, a failed watch job does not cancel the scope, so start can launch a new
   * one later.
   */
  private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

  private suspend fun watch(app: DubnaApp) {
    val backoff = RecoveryBackoff()
    // The baseline is taken before the loop, so the startup network is not counted as a change on
    // the first tick.
    var previousUnderlay: Network? = findUnderlyingNetwork(app)
    var networkChanged = false
    while (currentCoroutineContext().isActive) {
      delay(250)
      try {
        val desired = VpnRuntime.desiredTunnel
        if (!desired) {
          // The backoff resets while no tunnel is wanted, so the next desired period starts
          // without earlier failures.
          backoff.reset()
        } else if (!VpnRuntime.bringingUp && !VpnRuntime.migrating) {
          val next = findUnderlyingNetwork(app)
          if (next != previousUnderlay) {
            // This flag stays true until the tunnel looks connected or a recovery succeeds, and it
            // is passed to shouldRetry.
            networkChanged = true
            previousUnderlay = next
            WsUdpBridge.followUnderlay(app)
            Log.i("WelbeZo", "mobility underlay changed -> followUnderlay")
          }
          val internetSeen = hasInternetUnderlay(app)
          val connected = VpnRuntime.looksConnected(app)
          if (connected) {
            networkChanged = false
            VpnRuntime.noteTunnelAlive()
          } else if (!internetSeen) VpnConnector.noteFail(ConnectFailReason.Offline)
          if (connected) VpnConnector.clearFail()
          if (backoff.shouldRetry(
              SystemClock.elapsedRealtime(),
              internetSeen,
              connected,
              networkChanged,
            )
          ) {
            Log.w("WelbeZo", "recovery start networkChanged=$networkChanged")
            val success = VpnConnector.connect(
              app,
              app,
              { },
              { },
              true,
              true,
            )
            backoff.attempted(SystemClock.elapsedRealtime(), success)
            if (success) networkChanged = false
            Log.i("WelbeZo", "recovery completed success=$success")
          }
        }
      } catch (e: CancellationException) {
        // Cancellation is rethrown so stop() ends the loop, because the generic catch below would
        // otherwise swallow it.
        throw e
      } catch (e: Exception) {
        // Ошибка одного шага не должна останавливать watchdog.
        backoff.attempted(SystemClock.elapsedRealtime(), false)
        Log.w("WelbeZo", "recovery failed: ${e.javaClass.simpleName}")
      }
    }
  }

  /** Идемпотентно запускает watchdog. */
  @Synchronized
  fun start(context: Context) {
    if (watchJob?.isActive == true) return
    // If the application context is not a DubnaApp, start returns without launching anything.
    val app = context.applicationContext as? DubnaApp ?: return
    watchJob = scope.launch { watch(app) }
  }

  /** Останавливает watchdog. */
  @Synchronized
  fun stop() {
    watchJob?.cancel()
    watchJob = null
  }
}
