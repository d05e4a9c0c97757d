/*
 * Supplies the cancel label for the split settings as RowScope content, the slot type Material 3
 * buttons take.
 */
package ru.welbezo.app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import ru.welbezo.app.R
import ru.welbezo.app.ui.theme.AcornColors as Acorn

internal val SettingsSplitCancelLambda: @Composable RowScope.() -> Unit = @Composable {
    // Acorn.textSecondary sets this label apart from the confirm label's Acorn.primary.
    Text(stringResource(R.string.settings_split_cancel), color = Acorn.textSecondary)
}
