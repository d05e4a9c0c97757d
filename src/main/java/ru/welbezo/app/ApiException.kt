package ru.welbezo.app

import org.json.JSONObject

/** Ответ API не 2xx: [code] — HTTP-статус, message — текст для пользователя из [friendlyApiError]. */
open class ApiException(val code: Int, message: String) : Exception(message)

/**
 * Короткий текст ошибки из тела ответа: `detail` или `message` из JSON, иначе код из `error`;
 * пустое тело приходит как "http_<code>".
 */
fun friendlyApiError(body: String): String {
    val json = runCatching { JSONObject(body) }.getOrNull()
    val detail = json?.optString("detail").orEmpty().ifBlank { json?.optString("message").orEmpty() }
    if (detail.isNotBlank()) return detail
    val error = json?.optString("error").orEmpty()
    if (error.isNotBlank()) return "Ошибка запроса: $error"
    val status = body.removePrefix("http_").toIntOrNull()
    return if (status != null) "Ошибка сервера ($status)" else "Не удалось выполнить запрос"
}

/**
 * 409 с `resolve_token` — лимит устройств: токен и занявшие места устройства (`devices[]` с `id`,
 * `name`, `platform`). Иначе null.
 */
fun parseDeviceLimit(body: String): DeviceLimitExceededException? {
    val json = runCatching { JSONObject(body) }.getOrNull() ?: return null
    val token = json.optString("resolve_token")
    if (token.isBlank()) return null
    val list = json.optJSONArray("devices")
    val devices = (0 until (list?.length() ?: 0)).mapNotNull { list?.optJSONObject(it) }.map {
        OccupyingDevice(it.optString("id"), it.optString("name"), it.optString("platform"))
    }
    return DeviceLimitExceededException(token, devices)
}
