/*
 * Keeps an ongoing VPN status notification in the foreground and runs two loops on an IO coroutine
 * scope: one polls billing traffic every 30 seconds to show or cancel traffic alerts, and the
 * other probes tunnel health while connected and redraws the notification when its status text
 * changes. The companion lets a VpnService post its own "connecting" notification, and also starts
 * or stops this service. Status text comes from VpnRuntime flags and network state, and the
 * channel follows NotificationPref each time a notification is built. Both loops end when
 * onDestroy cancels the scope.
 */
package ru.welbezo.app.vpn

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.net.VpnService
import android.os.IBinder
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import ru.welbezo.app.AppLocale
import ru.welbezo.app.DubnaApp
import ru.welbezo.app.NotificationPref
import ru.welbezo.app.R
import ru.welbezo.app.ui.TrafficAlerts
import ru.welbezo.app.ui.parseBillingTraffic
import java.util.concurrent.CancellationException

/**
 * Foreground-уведомление VPN (канал выбирается по [NotificationPref]) с фоновым контролем
 * здоровья туннеля через [TunnelHealthProbe] и алертами трафика.
 */
class VpnNotificationService : Service() {
    companion object {
        private const val CHANNEL_ID = "dubna_vpn_wg"
        private const val CHANNEL_QUIET = "dubna_vpn_wg_quiet"
        private const val NOTIF_ID = 43
        private const val EXTRA_CONNECTING = "connecting"

        /**
         * Переводит текущий [VpnService] в foreground с уведомлением «подключаемся».
         */
        fun promoteTunnelService(service: VpnService) {
            val ctx = AppLocale.wrap(service)
            // The channel is picked per call, and only that one channel is created here, always at
            // low importance. ensureChannel, by contrast, gives the quiet channel minimum
            // importance.
            val channelId = if (NotificationPref.effective(service)) CHANNEL_ID else CHANNEL_QUIET
            service.getSystemService(NotificationManager::class.java)?.createNotificationChannel(
                NotificationChannel(channelId, ctx.getString(R.string.notif_vpn_title), NotificationManager.IMPORTANCE_LOW),
            )
            val notification =
                NotificationCompat.Builder(service, channelId)
                    .setSmallIcon(R.drawable.ic_ni_acorn)
                    .setContentTitle(ctx.getString(R.string.notif_vpn_title))
                    .setContentText(ctx.getString(R.string.notif_vpn_connecting))
                    .setOngoing(true)
                    .build()
            // Posts under the same NOTIF_ID that this service uses, so both write to one
            // notification slot in the app.
            service.startForeground(NOTIF_ID, notification)
        }

        /** Запускает сервис уведомления. */
        fun show(context: Context, connecting: Boolean) {
            // startForegroundService requires the started service to call startForeground soon,
            // and onStartCommand does that before anything else.
            ContextCompat.startForegroundService(context, Intent(context, VpnNotificationService::class.java).putExtra(EXTRA_CONNECTING, connecting))
        }

        /** Останавливает сервис уведомления. */
        fun stop(context: Context) {
            context.stopService(Intent(context, VpnNotificationService::class.java))
        }
    }

    /**
     * Holds the string resource id shown last. Resource ids are never 0, so the first pass of the
     * health loop always posts.
     */
    private var lastText = 0
    /**
     * Ensures restoreAfterProcessDeath runs at most once per service instance, even if
     * onStartCommand is called repeatedly.
     */
    private var restoreScheduled = false
    /**
     * With SupervisorJob, a failure in one loop does not cancel the other.
     */
    private val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    override fun attachBaseContext(newBase: Context) {
        // Wrapping the base context makes every getString in this service use the app locale.
        super.attachBaseContext(AppLocale.wrap(newBase))
    }

    override fun onCreate() {
        super.onCreate()
        ensureChannel()
        // Раз в 30 с обновляем алерты трафика, пока туннель нужен, есть сеть,
        // пользователь вошёл и уведомления разрешены.
        scope.launch {
            val app = applicationContext as DubnaApp
            while (isActive) {
                try {
                    val session = app.session
                    if (
                        VpnRuntime.desiredTunnel &&
                        hasInternetUnderlay(app) &&
                        session.isLoggedIn() &&
                        session.notificationsEnabledValue() &&
                        NotificationPref.permissionGranted(app)
                    ) {
                        // The generation is read before the network request and compared after it.
                        // If a logout or login happened in between, the result is dropped.
                        val gen = app.session.sessionGeneration.get()
                        val info = parseBillingTraffic(app.api.billingTraffic())
                        // Не шлём алерт, если сессия сменилась во время запроса.
                        if (gen == app.session.sessionGeneration.get()) {
                            if (info == null) {
                                TrafficAlerts.cancel(app)
                            } else {
                                TrafficAlerts.show(app, AppLocale.wrap(app), info, gen)
                            }
                        }
                    }
                } catch (e: CancellationException) {
                    // Rethrowing lets scope.cancel actually end the loop. Any other exception is
                    // swallowed silently, and the loop tries again after 30 seconds.
                    throw e
                } catch (e: Exception) {
                }
                delay(30_000)
            }
        }
        scope.launch {
            while (isActive) {
                try {
                    // The probe runs only in the CONNECTED state. The text check below runs on
                    // every pass, so offline or dropped states still reach the notification.
                    if (VpnRuntime.status.value == VpnRuntime.CONNECTED) {
                        TunnelHealthProbe.check(this@VpnNotificationService)
                    }
                    // Уведомление перерисовываем только при смене текста.
                    val newText = statusText(bringingUp = VpnRuntime.bringingUp || VpnRuntime.migrating)
                    if (newText != lastText) {
                        lastText = newText
                        // buildNotification recomputes the text from the same VpnRuntime flags. It
                        // matches newText unless state changes between the two calls.
                        getSystemService(NotificationManager::class.java)
                            ?.notify(NOTIF_ID, buildNotification(connecting = false))
                    }
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    Log.w("WelbeZo", "health monitor: ${e.javaClass.simpleName}")
                }
                delay(TunnelLiveness.PROBE_INTERVAL_MS)
            }
        }
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // START_STICKY: если процесс убьют — сервис поднимется снова.
        startForeground(NOTIF_ID, buildNotification(intent?.getBooleanExtra(EXTRA_CONNECTING, false) ?: false))
        // Сервис поднят без намерения туннеля (например, START_STICKY после смерти процесса
        // повторяет вызов с null-интентом) — один раз вернуть защиту через SystemVpnProtection.
        if (!restoreScheduled && !VpnRuntime.desiredTunnel && !VpnRuntime.bringingUp) {
            restoreScheduled = true
            SystemVpnProtection.restoreAfterProcessDeath(applicationContext as DubnaApp)
        }
        return START_STICKY
    }

    override fun onDestroy() {
        // Cancelling first stops both loops before the service is torn down.
        scope.cancel()
        super.onDestroy()
    }

    private fun buildNotification(connecting: Boolean): Notification {
        val text = getString(statusText(connecting))
        val builder =
            NotificationCompat.Builder(this, channelId())
                .setSmallIcon(R.drawable.ic_ni_acorn)
                .setContentTitle(getString(R.string.notif_vpn_title))
                .setContentText(text)
                .setOngoing(true)
        val notification = builder.build()
        // Оформление под Dynamic Island — см. [DynamicIsland.decorate].
        return DynamicIsland.decorate(this, notification)
    }

    /**
     * Order decides the result. With no underlay the text is "offline" even if the status is
     * CONNECTED. A healthy tunnel shows "connected" even during a migration, and only an unhealthy
     * tunnel with no bring-up or migration shows "dropped".
     */
    private fun statusText(bringingUp: Boolean): Int =
        when {
            !hasInternetUnderlay(this) -> R.string.error_offline_title
            // Зелёный — только когда туннель выглядит рабочим.
            VpnRuntime.looksConnected(this) -> R.string.notif_vpn_connected
            // Подъём или переключение backend'а ещё идут.
            bringingUp || VpnRuntime.bringingUp || VpnRuntime.migrating -> R.string.notif_vpn_connecting
            // Туннель не работает и никто его не поднимает — обрыв.
            else -> R.string.error_dropped_title
        }

    /**
     * Evaluated on every build, so a preference change applies at the next redraw.
     */
    private fun channelId(): String = if (NotificationPref.effective(this)) CHANNEL_ID else CHANNEL_QUIET

    /**
     * Both channels are created up front so that either one exists whatever the preference says.
     * Creating an existing channel again does not change its importance.
     */
    private fun ensureChannel() {
        val nm = getSystemService(NotificationManager::class.java) ?: return
        nm.createNotificationChannel(
            NotificationChannel(CHANNEL_ID, getString(R.string.notif_vpn_title), NotificationManager.IMPORTANCE_LOW),
        )
        nm.createNotificationChannel(
            NotificationChannel(CHANNEL_QUIET, getString(R.string.notif_vpn_title), NotificationManager.IMPORTANCE_MIN),
        )
    }
}
