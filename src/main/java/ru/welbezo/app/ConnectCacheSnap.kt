package ru.welbezo.app

/** Снимок кэша подключения: конфиг, список приложений и время сохранения. */
internal data class ConnectCacheSnap(
    val cfg: String,
    val apps: List<String>,
    val atMs: Long,
)
