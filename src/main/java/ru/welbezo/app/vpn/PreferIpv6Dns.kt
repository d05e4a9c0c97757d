/*
 * OkHttp Dns that returns pinnedByHost entries when present, else a non-empty resolveLteEdge
 * result, else resolvePreferIpv6.
 */
package ru.welbezo.app.vpn

import android.util.Log
import java.net.InetAddress
import okhttp3.Dns

/**
 * DNS: приоритет AAAA, A — fallback.
 * Сначала закреплённые адреса, затем LTE edge.
 */
object PreferIpv6Dns : Dns {
    override fun lookup(hostname: String): List<InetAddress> {
        val key = hostname.lowercase()
        // Pinned addresses are returned exactly as stored, with no family reordering.
        pinnedByHost[key]?.takeIf { it.isNotEmpty() }?.let {
            Log.d("WelbeZo", "ws-udp dns pin $hostname n=${it.size}")
            return it
        }
        val lte = resolveLteEdge(hostname)
        if (lte.isNotEmpty()) return lte
        return resolvePreferIpv6(hostname)
    }
}
