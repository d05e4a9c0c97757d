/*
 * Renders the app-behavior block of the settings screen as a Compose column: language and theme
 * navigation rows, a push-notification toggle, and rows drawn by IslandToggle and SpeedSettings.
 * The class only holds what its caller passes in, and the notifOn state belongs to the caller, so
 * the notification toggle writes into the caller's state directly. A notification change goes
 * through the companion's onNotificationsChanged. That function either asks for the Android 13
 * notification permission through the caller's launcher, or updates the state at once and saves
 * the choice in a coroutine on the supplied scope.
 */
package ru.welbezo.app.ui

import android.Manifest
import android.content.Context
import android.os.Build
import androidx.activity.result.ActivityResultLauncher
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ru.welbezo.app.BatteryExemption
import ru.welbezo.app.DubnaApp
import ru.welbezo.app.NotificationPref
import ru.welbezo.app.R

/** Settings app-behavior section. */
internal class SettingsAppSection(
    private val languageHint: String,
    private val onOpenLanguage: () -> Unit,
    private val context: Context,
    private val notifPermission: ActivityResultLauncher<String>,
    private val scope: CoroutineScope,
    private val app: DubnaApp,
    private val onOpenSupport: () -> Unit,
    private val batteryOn: MutableState<Boolean>,
    private val notifOn: MutableState<Boolean>,
) {
    companion object {
        /**
         * Enabling on API 33 (TIRAMISU) or later while POST_NOTIFICATIONS is not granted only
         * launches the permission request and leaves notifOn as it was, so the switch stays off at
         * this point. Every other case, including every disable, flips notifOn at once for the UI
         * and then stores the value through app.session inside a coroutine, outside the
         * composition.
         */
        private fun onNotificationsChanged(
            context: Context,
            notifPermission: ActivityResultLauncher<String>,
            scope: CoroutineScope,
            notifOn: MutableState<Boolean>,
            app: DubnaApp,
            enabled: Boolean,
        ) {
            if (enabled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && !NotificationPref.permissionGranted(context)) {
                notifPermission.launch(Manifest.permission.POST_NOTIFICATIONS)
            } else {
                notifOn.value = enabled
                scope.launch { app.session.setNotificationsEnabled(enabled) }
            }
        }

        private fun openBatteryExemption(context: Context, enabled: Boolean) {
            BatteryExemption.open(context, enabled)
        }

    }

    @Composable
    operator fun invoke() {
        Column {
            /* App preferences */
            val language =
                stringResource(R.string.settings_language)
            AcornSettingsNav(
                title = language,
                subtitle = languageHint,
                icon = R.drawable.ic_ni_world_outline,
                onClick = onOpenLanguage,
                marker = "settings_language",
            )

            /* Theme */
            AcornSettingsNav(
                title = UiStrings.t("Тема"),
                subtitle = ThemeStore.label(),
                icon = R.drawable.ic_ni_brush_outline,
                onClick = ThemeOpen(),
                marker = "settings_theme",
            )

            /* Notifications preference */
            val notifTitle = stringResource(R.string.settings_notifications_push)
            val notifSubtitle = stringResource(R.string.settings_notifications_push_hint)
            // Reading notifOn.value here subscribes this composition to it, so a write from the
            // handler or from the caller redraws the switch.
            val notifEnabled = notifOn.value
            // remember keeps one lambda instance across recompositions while context,
            // notifPermission, scope and app stay equal, so the toggle receives a stable callback
            // instead of a new one on every pass.
            val onNotif = remember(context, notifPermission, scope, app) {
                { enabled: Boolean -> onNotificationsChanged(context, notifPermission, scope, notifOn, app, enabled) }
            }
            AcornSettingsToggle(
                title = notifTitle,
                subtitle = notifSubtitle,
                checked = notifEnabled,
                onCheckedChange = onNotif,
                icon = R.drawable.ic_ni_bell_outline,
                marker = "settings_notifications",
            )

            IslandToggle.row(currentComposer, context, Modifier)

            SpeedSettings.row(currentComposer, context, Modifier)

            stringResource(R.string.settings_report_problem)
            stringResource(R.string.settings_report_problem_hint)

        }
    }
}
