/*
 * Supplies an upgrade label as RowScope content for a button slot.
 */
package ru.welbezo.app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import ru.welbezo.app.R
import ru.welbezo.app.ui.theme.AcornColors as Acorn

internal val TrafficUpgradeLambda: @Composable RowScope.() -> Unit = @Composable {
    // Unlike the retry label, this one sets Acorn.primary explicitly instead of inheriting the
    // content colour.
    Text(stringResource(R.string.traffic_upgrade), color = Acorn.primary)
}
