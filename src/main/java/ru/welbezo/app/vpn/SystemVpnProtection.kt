/*
 * Ties the system Always-on VPN to the app's own tunnel restore, and exposes the Always-on and
 * lockdown status plus a shortcut to the system VPN settings. Restore work runs on a shared IO
 * scope with a SupervisorJob, so one failed launch does not cancel later ones.
 */
package ru.welbezo.app.vpn

import android.content.Context
import android.content.Intent
import android.os.Build
import android.provider.Settings
import android.util.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import org.amnezia.awg.backend.GoBackend
import ru.welbezo.app.DubnaApp

/**
 * Связывает системный Always-on VPN с восстановлением туннеля приложения.
 */
object SystemVpnProtection {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    fun register(app: DubnaApp) {
        // When the backend reports an Always-on start, the notification is shown at once on the
        // calling thread. The session flags, the tunnel wish and mobility tracking are then set in
        // order before the restore is tried.
        GoBackend.setAlwaysOnCallback {
            VpnNotificationService.show(app, true)
            scope.launch {
                app.session.setStrictTunnel(true)
                app.session.setWantVpn(true)
                VpnRuntime.wantTunnel()
                VpnMobility.start(app)
                runCatching { BootRestoreReceiver.restoreIfDesired(app) }
                    .onFailure { Log.w("WelbeZo", "Always-on restore: ${it.javaClass.simpleName}") }
            }
        }
    }

    /**
     * Открывает системные настройки VPN.
     */
    fun openSettings(context: Context) {
        context.startActivity(
            Intent(Settings.ACTION_VPN_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
        )
    }

    /**
     * Both checks return false below Android Q, when no service is returned, or when the lookup
     * throws.
     */
    fun isAlwaysOn(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q &&
        runCatching { goVpnService()?.isAlwaysOn == true }.getOrDefault(false)

    fun isLockdown(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q &&
        runCatching { goVpnService()?.isLockdownEnabled == true }.getOrDefault(false)

    /**
     * Запускает в фоне восстановление VPN, если пользователь хотел, чтобы он был включен.
     */
    fun restoreAfterProcessDeath(app: DubnaApp) {
        scope.launch {
            Log.i("WelbeZo", "background VPN restore requested")
            runCatching { BootRestoreReceiver.restoreIfDesired(app) }
                .onFailure { Log.w("WelbeZo", "background VPN restore: ${it.javaClass.simpleName}") }
        }
    }
}
