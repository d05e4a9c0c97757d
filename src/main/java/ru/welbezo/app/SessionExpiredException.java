package ru.welbezo.app;

/** Thrown when the session token is rejected (HTTP 401). */
public final class SessionExpiredException extends ApiException {
    /**
     * The status is always 401, with one fixed user-facing message.
     */
    public SessionExpiredException() {
        super(401, "Сессия истекла. Войдите заново.");
    }
}
