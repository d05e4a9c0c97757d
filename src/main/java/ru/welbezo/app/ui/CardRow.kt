package ru.welbezo.app.ui

/**
 * Данные одной строки карточки: уровень, доход в час и цена улучшения.
 */
internal data class CardRow(
    val id: String,
    val name: String,
    val description: String,
    val level: Int,
    val maxLevel: Int,
    val yieldPerHour: Int,
    val upgradeCost: Int?,
    val rowComplete: Boolean,
)
