/*
 * Records, per period id, the highest traffic alert level reached, as a JSON object string, and
 * maps a level to its message resource.
 */
package ru.welbezo.app.ui

import org.json.JSONObject
import java.util.UUID
import ru.welbezo.app.R

fun recordedTrafficAlert(history: String, periodId: String): Int =
    runCatching { JSONObject(history).optInt(periodId, 0) }.getOrDefault(0)

fun recordTrafficAlert(history: String, periodId: String, level: Int): String {
    // Any other level throws, and a periodId that is not a UUID makes the parse below throw.
    require(level in setOf(75, 95, 100))
    UUID.fromString(periodId)
    val json = runCatching { JSONObject(history) }.getOrDefault(JSONObject())
    val updated = maxOf(json.optInt(periodId, 0), level)
    json.remove(periodId)
    // Старейшие периоды удаляются, остаются не более 11 прежних записей.
    json.keys().asSequence().toList().take(maxOf(0, json.length() - 11)).forEach(json::remove)
    // Example: with 15 other keys, 4 are dropped, so 12 entries remain.
    json.put(periodId, updated)
    return json.toString()
}

fun trafficAlertText(level: Int): Int = when (level) {
    100 -> R.string.traffic_alert_100
    95 -> R.string.traffic_alert_95
    else -> R.string.traffic_alert_75
}
