package ru.welbezo.app.ui

/**
 * Строка приложения в списке исключений.
 */
data class ExcludeAppRow(
    val packageName: String,
    val label: String,
    val lockedInTunnel: Boolean,
    val autoPaused: Boolean,
)
