package ru.welbezo.app.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import ru.welbezo.app.R
import ru.welbezo.app.ui.theme.AcornColors as Acorn

internal val SettingsSplitAppsLambda: @Composable () -> Unit = @Composable {
    // Uses Acorn.text, not the secondary colour, so this reads as the main label.
    Text(
        stringResource(R.string.settings_split_apps),
        color = Acorn.text,
    )
}
