/*
 * Supplies a composable that draws the outlined close icon at 28 dp, tinted with Kit.ink.
 */
package ru.welbezo.app.ui

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import ru.welbezo.app.ui.theme.KitColors as Kit

internal val KitCloseIcon: @Composable () -> Unit = @Composable {
    // The null content description means screen readers do not announce this icon.
    Icon(Icons.Outlined.Close, null, Modifier.size(28.dp), tint = Kit.ink)
}
