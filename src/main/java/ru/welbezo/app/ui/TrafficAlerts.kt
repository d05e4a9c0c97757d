/*
 * Posts a single system notification when billing traffic reaches a new threshold level. Calls run
 * one at a time under a mutex, so reading and writing the alert history cannot interleave. show
 * exits early on inactive traffic, a changed session generation, or notifications being off. It
 * then compares the current threshold with the level recorded for the period, builds the
 * notification and its actions, and posts it inside the billing session. The level is recorded
 * only after posting, and cancel removes the alert by the same fixed id.
 */
package ru.welbezo.app.ui

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import ru.welbezo.app.DubnaApp
import ru.welbezo.app.MainActivity
import ru.welbezo.app.NotificationPref
import ru.welbezo.app.R

/** Системное уведомление о порогах расхода трафика; доставленный порог запоминается для периода. */
object TrafficAlerts {
    suspend fun show(
        app: DubnaApp,
        context: Context,
        traffic: BillingTraffic,
        sessionGeneration: Long,
    ) {
        mutex.withLock {
            // A different generation means the session changed since the traffic was loaded, so
            // stale data posts nothing.
            if (!traffic.active() || sessionGeneration != app.session.sessionGeneration.get()) return

            // When the setting or the permission is off, any alert already shown is removed rather
            // than left in place.
            if (!(app.session.notificationsEnabledValue() && NotificationPref.permissionGranted(app))) {
                cancel(app)
                return
            }

            val manager = NotificationManagerCompat.from(app)
            if (!manager.areNotificationsEnabled()) return

            val history = app.session.trafficAlertHistory()
            val recorded = recordedTrafficAlert(history, traffic.periodId)

            // A threshold below the recorded level clears the shown alert, but a new one may still
            // follow below.
            if (traffic.threshold() < recorded) {
                cancel(app)
            }

            // A null result from nextTrafficAlert ends the call with nothing posted and nothing
            // recorded.
            val level = nextTrafficAlert(traffic.threshold(), recorded) ?: return

            val notificationManager = app.getSystemService(NotificationManager::class.java)
            notificationManager.createNotificationChannel(
                NotificationChannel(
                    CHANNEL,
                    context.getString(R.string.traffic_title),
                    NotificationManager.IMPORTANCE_DEFAULT,
                ),
            )
            // Recreating an existing channel keeps the importance the user set, so a blocked
            // channel is caught here, before posting or recording.
            if (notificationManager.getNotificationChannel(CHANNEL)?.importance == NotificationManager.IMPORTANCE_NONE) {
                return
            }

            val body = context.getString(trafficAlertText(level))
            val builder = NotificationCompat.Builder(app, CHANNEL)
                .setSmallIcon(R.drawable.ic_ni_acorn)
                .setContentTitle(context.getString(R.string.traffic_title))
                .setContentText(body)
                .setStyle(NotificationCompat.BigTextStyle().bigText(body))
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setAutoCancel(true)
                .setContentIntent(destinationIntent(app, "traffic", NOT_REQ))

            // Buy-extra appears only from level 95 when the plan allows it; upgrade appears only
            // at exactly 100.
            if (traffic.canBuyExtra && level >= 95) {
                builder.addAction(
                    0,
                    context.getString(R.string.traffic_buy_extra),
                    destinationIntent(app, "traffic", NOT_REQ_BUY_EXTRA),
                )
            }
            if (level == 100) {
                builder.addAction(
                    0,
                    context.getString(R.string.traffic_upgrade),
                    destinationIntent(app, "plans", NOT_REQ_UPGRADE),
                )
            }

            var delivered = false
            // delivered turns true only if inBillingSession runs the block, so the history holds
            // only levels that were actually posted.
            app.session.inBillingSession(sessionGeneration) {
                manager.notify(null, NOTIFICATION_ID, builder.build())
                delivered = true
            }
            if (delivered) {
                app.session.rememberTrafficAlert(traffic.periodId, level)
            }
        }
    }

    fun cancel(context: Context) {
        NotificationManagerCompat.from(context).cancel(null, NOTIFICATION_ID)
    }

    private fun destinationIntent(
        app: DubnaApp,
        destination: String,
        requestCode: Int,
    ): PendingIntent {
        // CLEAR_TOP with SINGLE_TOP reuses a running MainActivity, which receives the destination
        // extra.
        val intent = Intent(app, MainActivity::class.java).apply {
            putExtra(DESTINATION, destination)
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        }
        return PendingIntent.getActivity(
            app,
            requestCode,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
        )
    }

    private val mutex = Mutex()
    private const val CHANNEL = "billing-traffic-v1"
    const val DESTINATION = "billing_destination"
    private const val NOT_REQ = 2401
    private const val NOT_REQ_BUY_EXTRA = 2401
    private const val NOT_REQ_UPGRADE = 2402
    /**
     * A fixed id makes each post replace the previous alert.
     */
    private val NOTIFICATION_ID = NOT_REQ
}
