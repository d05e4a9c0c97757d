package ru.welbezo.app.ui

/**
 * Размеры и размеры шрифтов элементов дашборда.
 */
public data class DashboardLayout(
    /** Горизонтальная раскладка. */
    val horizontal: Boolean,
    val header: Float,
    val info: Float,
    val status: Float,
    val timer: Float,
    val remain: Float,
    val plan: Float,
    val until: Float,
    val gap: Float,
    val control: Float,
    val statusFont: Float,
    val timerFont: Float,
    val remainFont: Float,
    val planFont: Float,
    val untilFont: Float,
)
