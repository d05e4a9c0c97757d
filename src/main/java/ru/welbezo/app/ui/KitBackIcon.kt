package ru.welbezo.app.ui

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import ru.welbezo.app.R
import ru.welbezo.app.ui.theme.KitColors as Kit

internal val KitBackIcon: @Composable () -> Unit = @Composable {
    // Null content description makes screen readers skip the icon; the tint follows Kit.ink.
    Icon(painterResource(R.drawable.ic_ni_arrow_left), null,
        Modifier.size(24.dp), tint = Kit.ink)
}
