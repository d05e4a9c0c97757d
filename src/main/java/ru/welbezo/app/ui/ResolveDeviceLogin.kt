/*
 * Sends the token and chosen device id to the API, saves the returned tokens in the session, then
 * calls onLoggedIn; any exception is turned into a message in errorState instead.
 */
package ru.welbezo.app.ui

import androidx.compose.runtime.MutableState
import ru.welbezo.app.DubnaApp
import ru.welbezo.app.OccupyingDevice
import ru.welbezo.app.friendlyThrowable

public suspend fun resolveDeviceLogin(
    app: DubnaApp,
    token: String,
    device: OccupyingDevice,
    onLoggedIn: () -> Unit,
    errorState: MutableState<String?>,
) {
    // Clears an earlier error before the request so a stale message does not stay visible on
    // retry.
    errorState.value = null
    try {
        val response = app.api.resolveDeviceLimit(token, device.id)
        app.session.saveTokens(
            response.getString("access_token"),
            response.optString("refresh_token"),
        )
        onLoggedIn()
    } catch (e: Exception) {
        errorState.value = e.friendlyThrowable()
    }
}
