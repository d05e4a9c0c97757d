/*
 * Renders two centered lines describing a device that holds a login slot: a bold heading naming
 * the device, and a smaller secondary line pairing its platform with a localized disconnect label.
 */
package ru.welbezo.app.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ru.welbezo.app.R
import ru.welbezo.app.OccupyingDevice
import ru.welbezo.app.ui.theme.AcornColors as Acorn

@Composable
internal fun DeviceLimitContent(
    device: OccupyingDevice,
) {
    // A blank or whitespace-only name falls back to the platform string, so the heading shows
    // something whenever the platform is set.
    Text(
        text = device.name.ifBlank { device.platform },
        modifier = Modifier.fillMaxWidth(),
        color = Acorn.text,
        fontSize = 15.sp,
        fontWeight = FontWeight.Bold,
        textAlign = TextAlign.Center,
    )
    Text(
        text = "${device.platform} · ${stringResource(R.string.auth_device_limit_disconnect)}",
        modifier = Modifier.fillMaxWidth().padding(top = 4.dp),
        color = Acorn.textSecondary,
        fontSize = 12.sp,
        textAlign = TextAlign.Center,
    )
}
