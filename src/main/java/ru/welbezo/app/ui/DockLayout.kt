package ru.welbezo.app.ui

/**
 * Размеры нижнего дока навигации.
 */
public data class DockLayout(
    public val compact: Boolean,
    public val barHeightDp: Float,
    public val fadeHeightDp: Float,
    public val listClearanceDp: Float,
    public val homeExtraDp: Float,
)
