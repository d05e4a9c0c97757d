/*
 * Lists the app packages, host names and static IPv4/IPv6 subnets that are routed outside the
 * tunnel, and turns host names into address routes. merge builds a host list, and resolveCidrs
 * resolves a host list into routes, so merge's result is the natural input for resolveCidrs. Both
 * functions use LinkedHashSet, which drops duplicates while keeping first-seen order.
 */
package ru.welbezo.app.vpn

import java.net.Inet4Address
import java.net.Inet6Address
import java.net.InetAddress

/**
 * Приложения и хосты ChatGPT / OpenAI, которые идут в обход туннеля.
 */
object BypassHosts {
    val PACKAGES: List<String> = listOf("com.openai.chatgpt")

    val HOSTS: List<String> = listOf(
        "chatgpt.com",
        "www.chatgpt.com",
        "ab.chatgpt.com",
        "chat.openai.com",
        "auth.openai.com",
        "api.openai.com",
        "openai.com",
        "www.openai.com",
        "cdn.oaistatic.com",
        "oaiusercontent.com",
        "files.oaiusercontent.com",
    )

    /** Статические IPv4-подсети для обхода. */
    val STATIC_V4: List<String> = listOf(
        "104.18.32.0/20",
        "172.64.144.0/20",
        "162.159.140.0/24",
        "172.66.0.0/24",
    )

    /** Статические IPv6-подсети для обхода. */
    val STATIC_V6: List<String> = listOf(
        "2606:4700:4400::/40",
        "2606:4700:7::/48",
        "2a06:98c1:3100::/40",
        "2a06:98c1:58::/48",
    )

    /**
     * Default resolver for resolveCidrs; a caller or test can pass any function of the same shape
     * instead, and resolveCidrs swallows whatever it throws.
     */
    val defaultLookup: (String) -> Array<InetAddress> = { host -> InetAddress.getAllByName(host) }

    fun merge(extraHosts: Collection<String>): List<String> {
        // Built-in HOSTS go in first, so a matching extra host does not change their order; e.g. "
        // Foo.Example.com. " is added as "foo.example.com", while blank entries are dropped.
        val out = LinkedHashSet<String>()
        for (host in HOSTS) out.add(host.lowercase())
        for (raw in extraHosts) {
            // trim('.') strips leading and trailing dots, so a fully qualified name ending in a
            // dot matches its plain form.
            val host = raw.trim().lowercase().trim('.')
            // Wildcard hosts cannot be resolved to addresses, so they are skipped.
            if (host.isNotEmpty() && !host.startsWith("*.")) out.add(host)
        }
        return out.toList()
    }

    fun resolveCidrs(
        hosts: Collection<String>,
        lookup: (String) -> Array<InetAddress> = defaultLookup,
    ): Pair<List<String>, List<String>> {
        val v4 = LinkedHashSet<String>()
        val v6 = LinkedHashSet<String>()
        for (host in hosts) {
            // A host that fails to resolve adds nothing, and the remaining hosts are still
            // processed.
            val resolved = runCatching { lookup(host) }.getOrDefault(emptyArray())
            for (addr in resolved) {
                when (addr) {
                    is Inet4Address -> {
                        // If hostAddress is null, this address is skipped and the loop moves on to
                        // the next one.
                        val ip = addr.hostAddress ?: continue
                        // Нулевой и loopback-адреса не маршрутизируем.
                        if (ip != "0.0.0.0" && !ip.startsWith("127.")) {
                            v4.add("$ip/32")
                        }
                    }
                    is Inet6Address -> {
                        // Особые адреса пропускаем; для остальных берём /64-префикс.
                        if (
                            !addr.isAnyLocalAddress &&
                            !addr.isLoopbackAddress &&
                            !addr.isLinkLocalAddress &&
                            !addr.isMulticastAddress &&
                            !addr.isIPv4CompatibleAddress
                        ) {
                            // Addresses that share the same string from ipv6Hole64 are added only
                            // once.
                            v6.add(ipv6Hole64(addr))
                        }
                    }
                    else -> Unit
                }
            }
        }
        // The first list holds IPv4 routes and the second IPv6 routes; either is empty when no
        // usable address of that family was found.
        return v4.toList() to v6.toList()
    }
}
