/*
 * Immutable data for one shop list row, including its price and owned flag.
 */
package ru.welbezo.app.ui

data class ShopRow(
    val id: String,
    val name: String,
    val description: String,
    val price: Int,
    val owned: Boolean,
)
