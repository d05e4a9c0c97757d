/*
 * Holds two flags for an exclusion entry: whether it is checked and whether it is editable.
 */
package ru.welbezo.app.ui

data class ExclusionUiState(
    val checked: Boolean,
    val editable: Boolean,
)
