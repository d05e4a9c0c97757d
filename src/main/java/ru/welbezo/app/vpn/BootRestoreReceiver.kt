/*
 * Restores the VPN after boot or an app update when the stored session says it should run.
 * onReceive runs the work in a process-wide IO scope and uses goAsync so the broadcast stays open
 * until it ends. restoreIfDesired holds a mutex across the whole check-and-connect sequence, so
 * overlapping calls run one after another.
 */
package ru.welbezo.app.vpn

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.VpnService
import android.util.Log

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

import ru.welbezo.app.DubnaApp

class BootRestoreReceiver : BroadcastReceiver() {

    companion object {
        /**
         * Lives in the companion, so it outlasts each receiver instance; SupervisorJob stops one
         * failed restore from cancelling others in the scope.
         */
        private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

        // Keeps concurrent restore attempts from overlapping.
        private val restoreGate = Mutex()

        /**
         * Returns false when not eligible, true when a tunnel already looks up, otherwise the
         * result of VpnConnector.connect.
         */
        suspend fun restoreIfDesired(app: DubnaApp): Boolean {
            restoreGate.withLock {
                val needVpn = app.session.wantVpn()
                val autoConnect = app.session.autoConnect()
                val loggedIn = app.session.isLoggedIn()
                val consent = app.session.isVpnConsentAccepted()
                // VpnService.prepare returns null only once the user has granted this app VPN
                // permission.
                val prepared = VpnService.prepare(app) == null
                if (!shouldRestoreVpn(
                        desired = needVpn,
                        loggedIn = loggedIn,
                        consentAccepted = consent,
                        vpnPrepared = prepared,
                        autoRestore = autoConnect,
                    )
                ) {
                    Log.i(
                        "WelbeZo",
                        "restore not eligible: want=$needVpn auto=$autoConnect login=$loggedIn consent=$consent prepared=$prepared",
                    )
                    return false
                }
                // An already active tunnel skips connecting, but both branches still make the same
                // two calls first.
                if (VpnRuntime.looksConnected(app)) {
                    VpnRuntime.wantTunnel()
                    VpnMobility.start(app)
                    return true
                }
                VpnRuntime.wantTunnel()
                VpnMobility.start(app)
                return VpnConnector.connect(
                    app,
                    app,
                    { },
                    { },
                    true,
                )
            }
        }
    }

    override fun onReceive(context: Context, intent: Intent?) {
        val action = intent?.action ?: return
        when (action) {
            Intent.ACTION_BOOT_COMPLETED,
            Intent.ACTION_MY_PACKAGE_REPLACED,
            -> {
                // Returns before goAsync, so there is no pending result left to finish.
                val app = context.applicationContext as? DubnaApp ?: return
                val pendingResult = goAsync()
                scope.launch {
                    try {
                        restoreIfDesired(app)
                    } finally {
                        pendingResult.finish()
                    }
                }
            }
        }
    }
}
