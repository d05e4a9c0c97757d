/*
 * Pairs a message body with a flag marking it as sent by support.
 */
package ru.welbezo.app.ui

data class MessageRow(
    val body: String,
    val fromSupport: Boolean,
)
