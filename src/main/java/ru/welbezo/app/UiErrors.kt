package ru.welbezo.app

/** Текст ошибки для экрана: сообщение API, иначе сетевая причина, иначе общий текст. */
fun friendlyThrowable(t: Throwable): String =
    (t as? ApiException)?.message ?: LoginValidation.networkError(t) ?: "Что-то пошло не так. Повторите"

@JvmName("friendlyThrowableOf")
fun Throwable.friendlyThrowable(): String = friendlyThrowable(this)

/** Сессия истекла: refresh-токен отвергнут ([SessionExpiredException]). */
fun Throwable.isSessionExpiredError(): Boolean = this is SessionExpiredException

/** Текст ошибки для экрана; при истёкшей сессии сперва зовёт [onSessionExpired]. */
fun Throwable.mapUiError(onSessionExpired: () -> Unit): String {
    if (isSessionExpiredError()) onSessionExpired()
    return friendlyThrowable(this)
}

@JvmName("mapUiErrorOf")
fun mapUiError(e: Throwable, onLoggedOut: () -> Unit): String = e.mapUiError(onLoggedOut)
