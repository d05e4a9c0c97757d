/*
 * Supplies the confirm label for the split settings as RowScope content for a button slot.
 */
package ru.welbezo.app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import ru.welbezo.app.R
import ru.welbezo.app.ui.theme.AcornColors as Acorn

internal val SettingsSplitConfirmLambda: @Composable RowScope.() -> Unit = @Composable {
    // Acorn.primary colours it apart from the cancel label's secondary text.
    Text(stringResource(R.string.settings_split_confirm), color = Acorn.primary)
}
