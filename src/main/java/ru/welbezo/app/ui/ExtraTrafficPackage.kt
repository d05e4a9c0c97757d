/*
 * Value record pairing a string id with a byte count and a price in kopeks.
 */
package ru.welbezo.app.ui

data class ExtraTrafficPackage(
    val id: String,
    val bytes: Long,
    val priceKopeks: Long,
)
