package ru.welbezo.app.vpn

/**
 * Надо ли восстанавливать VPN. Автоматическое восстановление ([autoRestore]) условием
 * [desired] не ограничено.
 */
fun shouldRestoreVpn(
    desired: Boolean,
    loggedIn: Boolean,
    consentAccepted: Boolean,
    vpnPrepared: Boolean,
    autoRestore: Boolean = false,
): Boolean = (desired || autoRestore) && loggedIn && consentAccepted && vpnPrepared
