/*
 * VPN tunnel service that promotes itself on create and on every start command. It tears down its
 * helpers when the system revokes the VPN, and starts a one-time restore after a restart.
 */
package ru.welbezo.app.vpn

import android.content.Intent

import org.amnezia.awg.backend.GoBackend

import ru.welbezo.app.DubnaApp

class DubnaTunnelService : GoBackend.VpnService() {
    override fun onCreate() {
        super.onCreate()
        VpnNotificationService.promoteTunnelService(this)
    }

    override fun onRevoke() {
        // Both flags are read before the helpers and the base service are stopped. A revoke while
        // a wanted tunnel is being brought up takes neither branch below.
        val wasDesired = VpnRuntime.desiredTunnel
        val wasBringingUp = VpnRuntime.bringingUp
        VpnMobility.stop()
        WsUdpBridge.stop()
        VpnNotificationService.stop(this)
        super.onRevoke()
        if (wasDesired && !wasBringingUp) {
            CompetingVpn.reclaimAfterSteal(applicationContext)
        } else if (!wasDesired) {
            VpnRuntime.markUserDisconnect()
            VpnConnector.onUserDisconnect()
        }
    }

    private var restoreScheduled = false

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        VpnNotificationService.promoteTunnelService(this)
        super.onStartCommand(intent, flags, startId)
        // restoreScheduled belongs to this instance, so the restore runs at most once per service
        // object, and only when no tunnel is wanted or being brought up.
        if (!restoreScheduled && VpnRuntime.desiredTunnel.not() && VpnRuntime.bringingUp.not()) {
            restoreScheduled = true
            SystemVpnProtection.restoreAfterProcessDeath(applicationContext as DubnaApp)
        }
        return START_STICKY
    }
}
