/*
 * Renders the connection and privacy block of the settings screen: auto-connect, kill-switch and
 * background keep-alive toggles, plus a navigation row to per-app split tunneling. The four
 * MutableState flags come from the caller and are read and written in place, so changes made here
 * also show up on the caller's side. The kill-switch and keep-alive rows read their state from
 * ConnectionControls.on on each composition rather than from stored state, and both hand a shared
 * serviceTick counter to ConnectionToggle. Strict-tunnel and auto-connect changes are handled by
 * companion functions. These update the UI state first and persist through app.session or
 * applyStrictTunnelAndReconnect in a coroutine on the supplied scope.
 */
package ru.welbezo.app.ui

import android.content.Context
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ru.welbezo.app.DubnaApp
import ru.welbezo.app.R
import ru.welbezo.app.chrome.ConnectionControls
import ru.welbezo.app.vpn.SystemVpnProtection

/** Settings connection/privacy section. */
internal class SettingsConnectionSection(
    private val context: Context,
    private val scope: CoroutineScope,
    private val app: DubnaApp,
    private val onLoggedOut: () -> Unit,
    private val onOpenSplitApps: () -> Unit,
    // Delegated state owned by [SettingsScreen].
    private val strictTunnel: MutableState<Boolean>,
    private val lockdown: MutableState<Boolean>,
    private val confirmSplit: MutableState<Boolean>,
    private val autoConnect: MutableState<Boolean>
) {
    companion object {
        private fun openVpnSettings(context: Context) {
            SystemVpnProtection.openSettings(context)
        }

        /**
         * There are three outcomes. Turning off while lockdown is true only opens the system VPN
         * settings. Turning off otherwise only raises confirmSplit so the caller can ask first.
         * Neither of these touches strictTunnel, and only turning on sets it immediately. For
         * example, enabled=false with lockdown=false leaves strictTunnel true and sets
         * confirmSplit to true.
         */
        private fun onStrictTunnelChanged(
            context: Context,
            scope: CoroutineScope,
            strictTunnel: MutableState<Boolean>,
            lockdown: MutableState<Boolean>,
            confirmSplit: MutableState<Boolean>,
            app: DubnaApp,
            onLoggedOut: () -> Unit,
            enabled: Boolean,
        ) {
            if (!enabled && lockdown.value) {
                openVpnSettings(context)
            } else if (!enabled) {
                confirmSplit.value = true
            } else {
                strictTunnel.value = enabled
                // The stored setting follows in scope, and a running VPN reconnects with it.
                scope.launch {
                    applyStrictTunnelAndReconnect(app, enabled, context, onLoggedOut)
                }
            }
        }

        /**
         * Updates the toggle state before the save finishes, so the switch moves immediately; the
         * stored setting is then written by app.session in a coroutine on scope.
         */
        private fun onAutoConnectChanged(
            scope: CoroutineScope,
            autoConnect: MutableState<Boolean>,
            app: DubnaApp,
            enabled: Boolean,
        ) {
            autoConnect.value = enabled
            scope.launch {
                app.session.setAutoConnect(enabled)
            }
        }

    }

    @Composable
    operator fun invoke() {
        Column {
            stringResource(R.string.settings_strict_tunnel)
            stringResource(R.string.settings_strict_tunnel_hint)
            strictTunnel.value
            val onStrictTunnelChange: (Boolean) -> Unit = remember(
                context,
                scope,
                app,
                onLoggedOut,
            ) {
                { enabled: Boolean ->
                    onStrictTunnelChanged(
                        context,
                        scope,
                        strictTunnel,
                        lockdown,
                        confirmSplit,
                        app,
                        onLoggedOut,
                        enabled,
                    )
                }
            }

            /* Auto-connect */
            AcornSettingsToggle(
                title = stringResource(R.string.settings_auto_connect),
                subtitle = stringResource(R.string.settings_auto_connect_hint),
                checked = autoConnect.value,
                onCheckedChange = { enabled -> onAutoConnectChanged(scope, autoConnect, app, enabled) },
                icon = R.drawable.ic_ni_refresh_outline,
                marker = "settings_auto_connect",
            )

            /* Kill switch */
            val serviceTick = remember { mutableStateOf(0) }
            // Reading serviceTick.value and lockdown.value subscribes this composition to both. A
            // write to either re-runs the ConnectionControls.on checks below and refreshes the two
            // rows, which read system state rather than a Compose state.
            serviceTick.value
            lockdown.value
            // alwaysOn drives both the checked state and the subtitle: true shows the
            // settings_kill_switch_on text, false shows the hint.
            val alwaysOn = ConnectionControls.on(context, ConnectionControls.ALWAYS)
            AcornSettingsToggle(
                title = stringResource(R.string.settings_kill_switch),
                subtitle = stringResource(
                    if (alwaysOn) R.string.settings_kill_switch_on
                    else R.string.settings_kill_switch_hint
                ),
                checked = alwaysOn,
                onCheckedChange = ConnectionToggle(context, ConnectionControls.ALWAYS, serviceTick),
                icon = R.drawable.ic_ni_play_outline,
                marker = "settings_always_on",
            )

            /* Keep the VPN alive in background */
            val keepAlive = ConnectionControls.on(context, ConnectionControls.BATTERY)
            AcornSettingsToggle(
                title = stringResource(R.string.settings_background),
                subtitle = stringResource(
                    if (keepAlive) R.string.settings_background_on
                    else R.string.settings_background_hint
                ),
                checked = keepAlive,
                onCheckedChange = ConnectionToggle(context, ConnectionControls.BATTERY, serviceTick),
                icon = R.drawable.ic_ni_group_outline,
                marker = "settings_keep_awake",
            )

            stringResource(R.string.settings_auto_connect)
            stringResource(R.string.settings_auto_connect_hint)
            autoConnect.value
            val onAutoConnectChange: (Boolean) -> Unit = remember(scope, app) {
                { enabled: Boolean -> onAutoConnectChanged(scope, autoConnect, app, enabled) }
            }
            val apps =
                stringResource(R.string.settings_split_apps)
            // While strictTunnel is true the subtitle tells the user split tunneling is inactive.
            // The row still navigates through onOpenSplitApps in both cases.
            AcornSettingsNav(
                title = apps,
                subtitle = stringResource(
                    if (strictTunnel.value) {
                        R.string.settings_split_inactive
                    } else {
                        R.string.settings_split_apps_hint
                    },
                ),
                icon = R.drawable.ic_ni_cross_square_outline,
                onClick = onOpenSplitApps,
                marker = "settings_split_apps",
            )

        }
    }
}
