package ru.welbezo.app.vpn

import ru.welbezo.app.DubnaApp

/** Сбросить пул соединений API-клиента. */
fun evictConnectionPool(app: DubnaApp) {
    app.api.evictConnectionPool()
}
