package ru.welbezo.app.vpn

import android.util.Log
import java.net.InetAddress
import org.amnezia.awg.config.Config
import org.amnezia.awg.config.InetEndpoint
import org.amnezia.awg.config.InetNetwork
import org.amnezia.awg.config.Interface
import org.amnezia.awg.config.Peer
import org.amnezia.awg.crypto.KeyPair
import org.json.JSONObject

object VpnConnector {

    /**
     * Builds the AmneziaWG config, or returns null when required fields are missing or building fails.
     * Over WSS the MTU is lowered, keepalive is 10 s and the junk packet count is capped at 1.
     */
    private fun buildWireGuardConfig(
        json: JSONObject,
        keyPair: KeyPair,
        excludedFromVpn: List<String>,
        wgEndpointOverride: String? = null,
        hasServerPublicKey: Boolean = true,
        stripAwg: Boolean = false,
        ruSplit: Boolean = stripAwg,
        whitelistMode: Boolean = false,
        dnsGetProviders: Collection<String> = emptyList(),
    ): Config? {
        val serverPublicKey = json.str("wg_server_public_key")
        val endpoint = wgEndpointOverride ?: json.str("wg_endpoint")
        val clientAddresses = json.str("wg_client_address")
        if (serverPublicKey.isBlank() || clientAddresses.isBlank()) return null
        // The endpoint is required only when a peer will be added, but the server key is always
        // required.
        if (hasServerPublicKey && endpoint.isBlank()) return null
        val dns = json.str("wg_dns").ifBlank { "1.1.1.1,9.9.9.9" }
        // This runs outside runCatching, so its exceptions propagate instead of yielding null.
        val allowedIps = TunnelPolicy.routes(whitelistMode) { RuSplitTunnel.allowedIps(ruSplit, dnsGetProviders) }.joinToString(",")
        // Any parse failure in this block, such as a bad address, DNS host, endpoint or key,
        // yields null.
        return runCatching {
            val keepalive = if (stripAwg) 10 else json.optInt("wg_persistent_keepalive", 25)
            // 1280 is the IPv6 minimum MTU, and the non-WSS path uses 1420.
            val interfaceBuilder = Interface.Builder()
                .setKeyPair(keyPair)
                .setMtu(if (stripAwg) 1_280 else 1_420)
            tunnelInterfaceAddresses(clientAddresses).forEach { interfaceBuilder.addAddress(InetNetwork.parse(it)) }
            dns.split(",").map { it.trim() }.filter { it.isNotEmpty() }.forEach { interfaceBuilder.addDnsServer(InetAddress.getByName(it)) }
            excludedFromVpn.distinct()
                .forEach { pkg -> runCatching { interfaceBuilder.excludeApplication(pkg) }.onFailure { e -> Log.w("WelbeZo", "excludeApplication $pkg", e) } }
            val jc = json.optInt("awg_jc", -1)
            // Over WSS a positive jc becomes 1, and zero or negative values pass through
            // unchanged.
            val jcEffective = if (stripAwg && jc > 0) 1 else jc
            Log.d("WelbeZo", "wg cfg viaWss=$stripAwg jc=$jcEffective peer=$hasServerPublicKey addrs=${tunnelInterfaceAddresses(clientAddresses)}")
            if (jc > 0 && hasServerPublicKey) {
                interfaceBuilder.setJunkPacketCount(jcEffective)
                interfaceBuilder.setJunkPacketMinSize(json.optInt("awg_jmin"))
                interfaceBuilder.setJunkPacketMaxSize(json.optInt("awg_jmax"))
                interfaceBuilder.setInitPacketJunkSize(json.optInt("awg_s1"))
                interfaceBuilder.setResponsePacketJunkSize(json.optInt("awg_s2"))
                interfaceBuilder.setInitPacketMagicHeader(json.optLong("awg_h1"))
                interfaceBuilder.setResponsePacketMagicHeader(json.optLong("awg_h2"))
                interfaceBuilder.setUnderloadPacketMagicHeader(json.optLong("awg_h3"))
                interfaceBuilder.setTransportPacketMagicHeader(json.optLong("awg_h4"))
            }
            Config.Builder().setInterface(interfaceBuilder.build()).apply {
                if (hasServerPublicKey) {
                    val peer = Peer.Builder()
                        .parsePublicKey(serverPublicKey)
                        .setEndpoint(InetEndpoint.parse(endpoint))
                        .setPersistentKeepalive(keepalive)
                    allowedIps.split(",").map { it.trim() }.filter { it.isNotEmpty() }.forEach { peer.addAllowedIp(InetNetwork.parse(it)) }
                    addPeer(peer.build())
                }
            }.build()
        }.onFailure { e -> Log.e("WelbeZo", "buildWireGuardConfig failed", e) }.getOrNull()
    }

}
