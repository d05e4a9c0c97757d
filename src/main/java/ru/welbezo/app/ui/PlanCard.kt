/*
 * Describes one plan by id, name, price and meta text, flagged when popular.
 */
package ru.welbezo.app.ui

data class PlanCard(
    val id: String,
    val name: String,
    val price: String,
    val meta: String,
    val popular: Boolean,
)
