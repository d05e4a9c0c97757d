/*
 * Draws a button labelled with the strict-tunnel-off text. Tapping it first clears
 * confirmSplitState. If system lockdown is on, it sends the user to the system VPN settings
 * instead, because the app cannot turn lockdown off itself. Otherwise it turns the app's strict
 * tunnel off in the background, and strictTunnelState changes only after that coroutine has run.
 */
package ru.welbezo.app.ui

import android.content.Context
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ru.welbezo.app.DubnaApp
import ru.welbezo.app.R
import ru.welbezo.app.vpn.SystemVpnProtection

@Composable
internal fun LogoutButton(
    context: Context,
    scope: CoroutineScope,
    app: DubnaApp,
    onLoggedOut: () -> Unit,
    confirmSplitState: MutableState<Boolean>,
    strictTunnelState: MutableState<Boolean>,
) {
    TextButton(onClick = {
        confirmSplitState.value = false
        if (SystemVpnProtection.isLockdown()) {
            // Системный локдаун выключается только в настройках системы.
            SystemVpnProtection.openSettings(context)
        } else {
            // A coroutine is needed because disableStrictTunnel is a suspend function and onClick
            // is not. Its lifetime is bound to the scope the caller passes in.
            scope.launch {
                disableStrictTunnel(app, context, onLoggedOut, strictTunnelState)
            }
        }
    }) {
        Text(stringResource(R.string.settings_strict_tunnel_off))
    }
}
