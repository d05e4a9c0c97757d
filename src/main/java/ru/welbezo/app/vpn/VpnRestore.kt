package ru.welbezo.app.vpn

/**
 * Надо ли восстанавливать VPN. Автоматическое восстановление ([autoRestore]) условием
 * [desired] не ограничено.
 */
fun shouldRestoreVpn(
    desired: Boolean,
    underlay: Boolean,
    sessionOk: Boolean,
    notBusy: Boolean,
    autoRestore: Boolean = false,
): Boolean = (desired || autoRestore) && underlay && sessionOk && notBusy
