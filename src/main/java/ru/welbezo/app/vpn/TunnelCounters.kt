package ru.welbezo.app.vpn

/** Счетчики принятых и отправленных байт туннеля. */
data class TunnelCounters(val rx: Long, val tx: Long)
