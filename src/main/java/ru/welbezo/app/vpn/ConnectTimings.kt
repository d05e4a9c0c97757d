/*
 * Defines connection timing limits and resolves a host name, returning only its IPv4 addresses
 * when any exist and otherwise every address the system lookup gave.
 */
package ru.welbezo.app.vpn

import android.util.Log
import java.net.Inet4Address
import java.net.InetAddress
import java.net.UnknownHostException

/**
 * 15 * 60 * 1000 gives 900000 ms, which is 15 minutes.
 */
internal const val CFG_REUSE_MS: Long = 15 * 60 * 1000L

internal const val WSS_HANDSHAKE_MS: Long = 10_000L

internal const val WIFI_UDP_HANDSHAKE_MS: Long = 1_500L

/**
 * Разрешает имя хоста, предпочитая IPv4-адреса; если их нет — возвращает все найденные.
 * NPE системного резолвера превращается в [UnknownHostException].
 */
internal fun resolvePreferIpv4(hostname: String): List<InetAddress> {
  val systemRows =
    try {
      InetAddress.getAllByName(hostname).toList()
    } catch (e: NullPointerException) {
      // The NullPointerException becomes the cause of an UnknownHostException, so callers handle
      // only one lookup failure type.
      throw UnknownHostException("Broken system behaviour for dns lookup of $hostname").apply { initCause(e) }
    }
  val v4 = systemRows.filterIsInstance<Inet4Address>()
  Log.d(
    "WelbeZo",
    "ws-udp dns $hostname v4=${v4.size} pick=${if (v4.isNotEmpty()) "v4" else "v6"}",
  )
  return if (v4.isNotEmpty()) {
    v4
  } else {
    // Reached only when there is no IPv4 address, so an empty lookup throws instead of returning
    // an empty list.
    if (systemRows.isEmpty()) throw UnknownHostException("no addr for $hostname")
    systemRows
  }
}
