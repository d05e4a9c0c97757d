/*
 * Holds one thread's id, subject and status strings; as a data class it compares by value.
 */
package ru.welbezo.app.ui

data class ThreadRow(val id: String, val subject: String, val status: String)
