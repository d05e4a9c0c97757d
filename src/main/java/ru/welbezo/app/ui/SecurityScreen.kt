/*
 * Shows the signed-in devices on a security screen and lets the user unlink one device or log out
 * of all of them. The list is held in a Compose state that SecurityScreen fills once through
 * reloadDevices, which fetches JSON from app.api and turns it into DeviceRow values with
 * parseDevices. Unlink and logout actions run in the screen's coroutine scope and write failures
 * into a shared error state that the screen renders under the list. Both actions call onLoggedOut
 * when the session on this device ends.
 */
package ru.welbezo.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch
import org.json.JSONArray
import ru.welbezo.app.DubnaApp
import ru.welbezo.app.R
import ru.welbezo.app.mapUiError
import ru.welbezo.app.ui.theme.AcornColors as Acorn

@Composable
fun SecurityScreen(onBack: () -> Unit, onLoggedOut: () -> Unit) {
    SectionMotion.seen("SecurityScreen")
    val context = LocalContext.current
    val app = context.applicationContext as DubnaApp
    val scope = rememberCoroutineScope()
    // Starts empty, so the list stays empty until the first fetch succeeds and is later replaced
    // as a whole by each reload.
    val devices = remember { mutableStateOf(emptyList<DeviceRow>()) }
    // Null means no message is shown; the actions only ever set it, so a message stays until the
    // screen leaves composition.
    val error = remember { mutableStateOf<String?>(null) }

    // Keyed on Unit, so the fetch runs once when the screen enters composition and not on
    // recomposition.
    LaunchedEffect(Unit) { reloadDevices(app, devices) }

    Column(Modifier.fillMaxSize(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        AcornScreenHeader(title = stringResource(R.string.settings_legal_sessions), onBack = onBack)
        Column(
            Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(horizontal = 24.dp, vertical = 8.dp)
        ) {
            Text(
                stringResource(R.string.security_sessions_title),
                color = Acorn.text,
                fontSize = 20.sp,
                fontWeight = FontWeight.SemiBold,
                modifier = Modifier.padding(bottom = 16.dp),
            )
            // This message also appears while the first fetch is still running or after it has
            // failed.
            if (devices.value.isEmpty()) {
                Text(stringResource(R.string.security_empty), color = Acorn.textSecondary, fontSize = 13.sp)
            }
            devices.value.forEach { device ->
                Row(
                    Modifier.fillMaxWidth().clip(AcornChipShape).background(Acorn.glassFill).padding(16.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Column(Modifier.weight(1f)) {
                        // The current-device badge is switched off
                        val badge = if (false) " \u00b7 " + stringResource(R.string.security_current_badge) else ""
                        Text(
                            device.name + badge,
                            color = Acorn.text,
                            fontSize = 15.sp,
                            fontWeight = FontWeight.Medium,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                        )
                    }
                    Text(
                        stringResource(R.string.security_unlink),
                        color = Acorn.error,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.Medium,
                        modifier = Modifier.clickable {
                            // Each click starts its own coroutine, so quick repeated clicks can
                            // send several unlink requests for the same device.
                            scope.launch { unlinkDevice(app, device, devices, onLoggedOut, error) }
                        },
                    )
                }
                Spacer(Modifier.height(6.dp))
            }
            val err = error.value
            if (err != null) {
                Text(err, color = Acorn.error, fontSize = 12.sp, modifier = Modifier.padding(top = 12.dp))
            }
            AcornPrimaryButton(
                stringResource(R.string.security_logout_all),
                remember(scope, app, onLoggedOut) {
                    LogoutAllAsk(context) {
                        // Launched from the callback given to LogoutAllAsk, so the request is sent
                        // only when LogoutAllAsk invokes it.
                        scope.launch { logoutEverywhere(app, onLoggedOut, error) }
                    }
                },
                color = Acorn.error,
                modifier = Modifier.padding(top = 24.dp),
                testTag = "security_logout_all",
            )
        }
    }
}

/**
 * A failed request is dropped quietly, so the list keeps its previous rows and no error text is
 * set.
 */
private suspend fun reloadDevices(app: DubnaApp, devices: MutableState<List<DeviceRow>>) {
    runCatching { app.api.devices() }
        .onSuccess { devices.value = parseDevices(it) }
}

internal suspend fun unlinkDevice(
    app: DubnaApp,
    device: DeviceRow,
    devices: MutableState<List<DeviceRow>>,
    onLoggedOut: () -> Unit,
    error: MutableState<String?>,
) {
    // Only the unlink request is inside runCatching; the reload in onSuccess runs outside it.
    runCatching {
        app.api.unlinkDevice(device.id)
    }.onFailure { e ->
        error.value = mapUiError(e, onLoggedOut)
    }.onSuccess {
        // The list is refreshed from the server rather than edited locally, so it matches what the
        // server still reports.
        reloadDevices(app, devices)
        // The flag comes from the server's is_current value, so unlinking this device also leaves
        // the screen through onLoggedOut.
        if (device.isCurrent) {
            onLoggedOut()
        }
    }
}

public suspend fun logoutEverywhere(
    app: DubnaApp,
    onLoggedOut: () -> Unit,
    error: MutableState<String?>,
) {
    runCatching { app.api.logoutAll() }
        .onSuccess {
            // The local session is cleared before onLoggedOut runs, so whatever that callback
            // opens no longer sees the old session.
            app.session.clear()
            onLoggedOut()
        }
        .onFailure { error.value = mapUiError(it, onLoggedOut) }
}

/**
 * Missing keys become empty strings, and a missing is_current becomes false. For example, an array
 * of three items where one is not an object yields at most two rows.
 */
private fun parseDevices(array: JSONArray): List<DeviceRow> {
    val out = mutableListOf<DeviceRow>()
    for (i in 0 until array.length()) {
        val entry = array.optJSONObject(i) ?: continue
        val id = entry.optString("id")
        val name = entry.optString("name")
        val platform = entry.optString("platform")
        // Entries that DeviceList.shown rejects for their name and platform are left out of the
        // list.
        if (!DeviceList.shown(name, platform)) continue
        out.add(DeviceRow(id = id, name = name, platform = platform, isCurrent = entry.optBoolean("is_current")))
    }
    return out
}
