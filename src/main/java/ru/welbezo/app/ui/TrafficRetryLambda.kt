/*
 * Supplies a retry label as RowScope content for a button slot.
 */
package ru.welbezo.app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import ru.welbezo.app.R

internal val TrafficRetryLambda: @Composable RowScope.() -> Unit = @Composable {
    // No colour is passed, so Text takes the surrounding content colour.
    Text(stringResource(R.string.traffic_retry))
}
