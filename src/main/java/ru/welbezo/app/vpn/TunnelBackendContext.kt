/*
 * Context wrapper given to the backend so that its VPN service start becomes a foreground start of
 * the app's own tunnel service.
 */
package ru.welbezo.app.vpn

import android.content.ComponentName
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import org.amnezia.awg.backend.GoBackend

/**
 * Перенаправляет запуск GoBackend.VpnService на DubnaTunnelService через
 * startForegroundService(); все остальные Context-вызовы делегируются без изменений.
 */
class TunnelBackendContext(context: Context) : ContextWrapper(context) {
    override fun startService(service: Intent): ComponentName? {
        return if (service.component?.className == GoBackend.VpnService::class.java.name) {
            // The copied intent keeps the original action and extras and changes only the target
            // class.
            val wrapped = Intent(service).setClass(baseContext, DubnaTunnelService::class.java)
            baseContext.startForegroundService(wrapped)
        } else {
            super.startService(service)
        }
    }
}
