/*
 * Value type holding a device's id, name and platform, compared by all three.
 */
package ru.welbezo.app

data class OccupyingDevice(val id: String, val name: String, val platform: String)
