package ru.welbezo.app.ui

import androidx.compose.runtime.MutableState
import ru.welbezo.app.DubnaApp

/** Строгое туннелирование: включено ли в [DubnaApp.session] или включён системный локдаун. */
internal suspend fun observeStrictTunnel(
    app: DubnaApp,
    lockdownState: MutableState<Boolean>,
    strictTunnelState: MutableState<Boolean>,
) {
    // True if either source is on: the app's own setting or the system lockdown. lockdownState is
    // read once per call, so a later change to it needs another call.
    strictTunnelState.value = app.session.strictTunnel() || lockdownState.value
}
