/*
 * Turns host names into a deduplicated list of IPv4 CIDRs by resolving each host through a
 * pluggable lookup, which tests can replace. Hosts and blocks that NeverHoles marks as tunnel-only
 * are dropped, as are unspecified and loopback addresses.
 */
package ru.welbezo.app.vpn

import java.net.Inet4Address
import java.net.InetAddress

/**
 * Pinned /24 для IP-bypass по резолву хостов; блоки из [NeverHoles.V4] пропускаются.
 */
object PauseHoles {
    /** По умолчанию — [java.net.InetAddress.getAllByName]. */
    val defaultLookup: (String) -> Array<InetAddress> = { host -> InetAddress.getAllByName(host) }

    fun fromHosts(
        hosts: Collection<String>,
        lookup: (String) -> Array<InetAddress> = defaultLookup,
    ): List<String> {
        // LinkedHashSet drops repeated blocks shared by several hosts or addresses and keeps
        // first-seen order.
        val out = LinkedHashSet<String>()
        for (raw in hosts) {
            val host = raw.trim().lowercase().trim('.')
            if (host.isEmpty()) continue
            // Wildcard patterns are skipped without a lookup.
            if (host.startsWith("*.")) continue
            if (NeverHoles.isForcedTunnelHost(host)) continue
            // A failing lookup for one host yields no addresses instead of aborting the whole
            // list.
            val addrs = runCatching { lookup(host) }.getOrDefault(emptyArray())
            for (addr in addrs) {
                if (addr !is Inet4Address) continue
                val ip = addr.hostAddress ?: continue
                if (ip == "0.0.0.0" || ip.startsWith("127.")) continue
                val cidr = ipv4Slash24(ip)
                if (NeverHoles.coversCidr(cidr)) continue
                out.add(cidr)
            }
        }
        return out.toList()
    }
}
