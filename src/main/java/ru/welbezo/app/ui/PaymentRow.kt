/*
 * Groups a plan name, amount and status, each kept as plain text.
 */
package ru.welbezo.app.ui

data class PaymentRow(
    val planName: String,
    val amount: String,
    val status: String,
)
