/*
 * Supplies a composable that draws the outlined menu icon at 26 dp.
 */
package ru.welbezo.app.ui

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Menu
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

internal val KitMenuIcon: @Composable () -> Unit = @Composable {
    // The tint is fixed white instead of coming from KitColors, and the null content description
    // leaves the icon unannounced.
    Icon(Icons.Outlined.Menu, null, Modifier.size(26.dp), tint = Color.White)
}
