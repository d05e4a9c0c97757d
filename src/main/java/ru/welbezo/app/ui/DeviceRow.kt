package ru.welbezo.app.ui

/** Строка списка устройств. */
internal data class DeviceRow(
    val id: String,
    val name: String,
    val platform: String,
    val isCurrent: Boolean,
)
