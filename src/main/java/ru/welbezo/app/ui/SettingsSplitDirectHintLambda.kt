/*
 * Supplies the split settings' direct hint as a plain composable lambda, with no RowScope
 * receiver.
 */
package ru.welbezo.app.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import ru.welbezo.app.R
import ru.welbezo.app.ui.theme.AcornColors as Acorn

internal val SettingsSplitDirectHintLambda: @Composable () -> Unit = @Composable {
    // Secondary colour gives it less emphasis than the main label.
    Text(
        stringResource(R.string.settings_split_direct_hint),
        color = Acorn.textSecondary,
    )
}
