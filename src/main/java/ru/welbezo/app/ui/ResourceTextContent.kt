/*
 * Shows the string resource with the given id as text.
 */
package ru.welbezo.app.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

@Composable
private fun ResourceTextContent(res: Int) {
    Text(text = stringResource(res))
}
