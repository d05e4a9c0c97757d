/*
 * Draws a Cancel button that only sets the shared confirmSplitState flag to false when tapped.
 * Whatever that flag controls is hidden or shown by the code that reads it.
 */
package ru.welbezo.app.ui

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import ru.welbezo.app.R

@Composable
internal fun ConfirmSplitDismissButton(confirmSplitState: MutableState<Boolean>) {
    TextButton(onClick = { confirmSplitState.value = false }) {
        Text(stringResource(R.string.ui_cancel))
    }
}
