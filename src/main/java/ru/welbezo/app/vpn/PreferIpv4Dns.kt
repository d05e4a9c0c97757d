/*
 * OkHttp Dns that takes addresses from pinnedByHost first, then resolveLteEdge, then the system
 * resolver, using the first non-empty source and passing it through ipv4OnlyIfPresent. An empty
 * final list becomes UnknownHostException, so OkHttp sees a failed lookup rather than no
 * addresses.
 */
package ru.welbezo.app.vpn

import android.util.Log
import java.net.Inet4Address
import java.net.InetAddress
import java.net.UnknownHostException
import okhttp3.Dns

/**
 * DNS: приоритет A (IPv4), AAAA — fallback.
 * Сначала закреплённые адреса, затем LTE edge, затем системный резолв.
 */
object PreferIpv4Dns : Dns {
    override fun lookup(hostname: String): List<InetAddress> {
        val key = hostname.lowercase()
        // Pinned entries are keyed by the lowercased host, and an empty pinned list counts as
        // missing.
        val pinned = pinnedByHost[key]?.takeIf { it.isNotEmpty() }
            ?: run {
                val lte = resolveLteEdge(hostname)
                lte.takeIf { it.isNotEmpty() } ?: try {
                    InetAddress.getAllByName(hostname).toList()
                } catch (e: NullPointerException) {
                    throw UnknownHostException("Broken system behaviour for dns lookup of $hostname").apply {
                        initCause(e)
                    }
                }
            }
        val v4First = ipv4OnlyIfPresent(pinned)
        if (v4First.isEmpty()) throw UnknownHostException("no addr for $hostname")
        if (v4First.first() is Inet4Address) {
            Log.d("WelbeZo", "ws-udp dns v4 $hostname n=${v4First.size}")
        }
        return v4First
    }
}
