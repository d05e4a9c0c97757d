package ru.welbezo.app.ui

/** Строка списка устройств. */
data class DeviceRow(
    val id: String,
    val name: String,
    val platform: String,
    val isCurrent: Boolean,
)
