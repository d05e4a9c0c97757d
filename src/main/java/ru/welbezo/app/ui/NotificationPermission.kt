package ru.welbezo.app.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import ru.welbezo.app.DubnaApp
import ru.welbezo.app.NotificationPref

/** Сохранение результата запроса уведомлений в сессии и обновление состояния переключателя. */
suspend fun applyNotificationPermission(
    app: DubnaApp,
    granted: Boolean,
    context: Context,
    notifOn: MutableState<Boolean>,
) {
    app.session.setNotificationsEnabled(granted)
    // The switch shows on only if the request was granted and the system permission check also
    // passes.
    notifOn.value = granted && NotificationPref.permissionGranted(context)
}
