/*
 * Decides which hosts and IPv4 ranges must stay inside the tunnel. isForcedTunnelHost normalises a
 * name and checks it against BypassHosts.HOSTS and a fixed list of domains and their subdomains.
 * coversCidr tests a v4 CIDR against the blocks in V4, and PauseHoles calls both to drop such
 * hosts and blocks before they become direct routes.
 */
package ru.welbezo.app.vpn

/** Хосты, которые никогда не идут direct: трафик только в туннель. */
object NeverHoles {
    fun isForcedTunnelHost(host: String): Boolean {
        // Trimming edge dots and lowercasing makes a name like ' Example.COM. ' match as
        // 'example.com'.
        val name = host.trim().lowercase().trim('.')
        // An empty name counts as forced-tunnel rather than falling through to the domain checks.
        if (name.isEmpty()) return true
        if (name in BypassHosts.HOSTS) return true
        // The suffix checks include the leading dot, so a look-alike name that only ends in the
        // same letters does not match.
        return name == "openai.com" || name == "chatgpt.com" || name.endsWith(".openai.com") ||
            name.endsWith(".chatgpt.com") || name.endsWith(".oaistatic.com") ||
            name.endsWith(".oaiusercontent.com")
    }

    /** Пересекается ли v4 cidr с одним из блоков [V4]; для IPv6 — всегда false. */
    fun coversCidr(cidr: String): Boolean {
        // Any CIDR containing a colon is taken as IPv6 and is never reported as covered.
        if (cidr.contains(':')) return false
        val range = parseIpv4Cidr(cidr)
        // Every block in V4 is parsed again on each call, and the search stops at the first
        // overlap.
        return V4.any { block -> overlaps(range, parseIpv4Cidr(block)) }
    }

    /** Типовые anycast/CDN v4; не используем как exclude из allowed_ips. */
    val V4 = listOf(
        "104.18.32.0/20",
        "172.64.144.0/20",
        "162.159.140.0/24",
        "172.66.0.0/24",
        "8.8.4.0/24",
        "8.8.8.0/24",
        "64.233.160.0/19",
        "66.102.0.0/20",
        "66.249.64.0/19",
        "72.14.192.0/18",
        "74.125.0.0/16",
        "108.177.8.0/21",
        "108.177.96.0/19",
        "142.250.0.0/15",
        "172.217.0.0/16",
        "172.253.0.0/16",
        "173.194.0.0/16",
        "192.178.0.0/15",
        "209.85.128.0/17",
        "216.58.192.0/19",
        "216.239.32.0/19",
        "31.13.24.0/21",
        "31.13.64.0/18",
        "66.220.144.0/20",
        "69.63.176.0/20",
        "69.171.224.0/19",
        "129.134.0.0/16",
        "157.240.0.0/16",
        "173.252.64.0/18",
        "179.60.192.0/22",
        "185.60.216.0/22",
        "204.15.20.0/22",
        "1.0.0.0/24",
        "1.1.1.0/24",
        "9.9.9.0/24",
    )
}
