/*
 * Fixed addressing for the tunnel entry: the API base, entry IPv4 (taken from EntryOrder), an IPv6
 * literal and the WebSocket path. It also builds the ordered UDP dial attempts and a route list
 * that skips one address. Several getters delegate to EntryOrder on every read rather than
 * caching.
 */
package ru.welbezo.app.vpn

object LteEntry {
    const val API_BASE = "https://api.tunnel.example"
    val ENTRY_V4: String = EntryOrder.ENTRY_A
    const val ENTRY_V6 = "2001:db8::2"
    const val WS_PATH = "/awg-ws"

    private val CF_V4_LIST = listOf("104.16.230.132", "104.16.231.132")
    private val CF_V6_LIST = listOf("2606:4700::6810:e784", "2606:4700::6810:e684")
    /**
     * Recomputed from EntryOrder on each access; CF_V6 is always empty.
     */
    val CF_V4: List<String> get() = EntryOrder.ipv4List()
    val CF_V6: List<String> get() = emptyList()

    fun wsUrls(useCloudflareFirst: Boolean = false): List<String> = EntryOrder.wsUrls()
    fun wsUrl(): String = "wss://$ENTRY_V4$WS_PATH"

    val isConfigured: Boolean
        get() = !API_BASE.contains("PLACEHOLDER")

    data class UdpTarget(val endpoint: String, val handshakeMs: Long)

    /**
     * For v4 == ENTRY_V4 and port 51820 this yields three targets: the v4 address with
     * WIFI_UDP_HANDSHAKE_MS, "[2001:db8::2]:51820" with 3000 ms, then the v4 address with 4000 ms.
     * Any other v4, or allowFallback false, yields two. The brackets keep the port colon separate
     * from the IPv6 address.
     */
    fun lteDialTargets(
        v4: String,
        port: Int,
        allowFallback: Boolean = true,
    ): List<UdpTarget> =
        buildList {
            // A quick try first; then, where the entry is reachable over IPv6, its v6 address, and
            // last the same endpoint with a longer wait for a radio that is still waking up.
            add(UdpTarget("$v4:$port", WIFI_UDP_HANDSHAKE_MS))
            if (allowFallback && v4 == ENTRY_V4) add(UdpTarget("[$ENTRY_V6]:$port", 3_000L))
            add(UdpTarget("$v4:$port", 4_000L))
        }

    val ALLOWED_IPS_EXCEPT_ENTRY: List<String> = listOf(
        "0.0.0.0/2",
        "64.0.0.0/4",
        "80.0.0.0/5",
        "88.0.0.0/8",
        "89.0.0.0/12",
        "89.16.0.0/14",
        "89.20.0.0/15",
        "89.22.0.0/17",
        "89.22.128.0/18",
        "89.22.192.0/19",
        "89.22.224.0/23",
        "89.22.226.0/25",
        "89.22.226.128/26",
        "89.22.226.192/27",
        "89.22.226.224/28",
        "89.22.226.240/32",
        "89.22.226.242/31",
        "89.22.226.244/30",
        "89.22.226.248/29",
        "89.22.227.0/24",
        "89.22.228.0/22",
        "89.22.232.0/21",
        "89.22.240.0/20",
        "89.23.0.0/16",
        "89.24.0.0/13",
        "89.32.0.0/11",
        "89.64.0.0/10",
        "89.128.0.0/9",
        "90.0.0.0/7",
        "92.0.0.0/6",
        "96.0.0.0/3",
        "128.0.0.0/1",
    )

}
