/*
 * Detects VPNs run by other apps on Android's single VPN slot and tries to take the tunnel back
 * after losing it. Ownership comes from NetworkCapabilities.ownerUid. The owner's UID is mapped to
 * package names through PackageManager, then filtered with isSelf and isSystemProtected, which
 * works only from API 31. reclaimAfterSteal counts losses in stealCount until reset is called. On
 * the first two losses it reconnects on a background scope. From the third loss on, it records an
 * OtherVpn failure and opens the system VPN settings, rate-limited by lastSettingsAtMs.
 */
package ru.welbezo.app.vpn

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.VpnService
import android.os.Build
import android.util.Log
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import ru.welbezo.app.DubnaApp
import ru.welbezo.app.ui.VpnUiState

/**
 * Обнаружение сторонних VPN, занимающих единственный TUN Android,
 * и возврат туннеля после того, как его забрал другой VPN.
 */
object CompetingVpn {
    private const val TAG = "WelbeZo"
    const val SELF_PACKAGE = "ru.welbezo.app"

    /**
     * Process-wide scope that this object never cancels; SupervisorJob keeps one failed reclaim
     * coroutine from cancelling later ones.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * Lookup table for labelOf; a package missing from it is shown by its raw package name.
     */
    internal val KNOWN_PACKAGES: Map<String, String> = mapOf(
        "com.happproxy" to "Happ",
        "com.happ.android" to "Happ",
        "io.hvpn.android" to "HitVPN",
        "com.hitwave.app" to "HitWave",
        "app.hiddify.com" to "Hiddify",
        "app.hiddifynext.com" to "Hiddify",
        "com.v2ray.ang" to "v2rayNG",
        "com.v2ray.ang.play" to "v2rayNG",
        "com.github.metacubex.clash.meta" to "Clash Meta",
        "com.github.kr328.clash" to "Clash",
        "com.github.kr328.clash.foss" to "Clash",
        "moe.nb4a" to "NekoBox",
        "io.nekohasekai.sagernet" to "SagerNet",
        "io.nekohasekai.sfa" to "sing-box",
        "icu.matsuri.nya" to "Matsuri",
        // AmneziaVPN / WG
        "org.amnezia.vpn" to "Amnezia",
        "org.amnezia.awg" to "AmneziaWG",
        "com.wireguard.android" to "WireGuard",
        "org.outline.android.client" to "Outline",
        "org.outline.vpn" to "Outline",
        "com.cloudflare.onedotonedotonedotone" to "1.1.1.1",
        "ch.protonvpn.android" to "Proton VPN",
        "com.nordvpn.android" to "NordVPN",
        "com.surfshark.vpnclient.android" to "Surfshark",
        "com.tailscale.ipn" to "Tailscale",
        "de.blinkt.openvpn" to "OpenVPN",
        "net.openvpn.openvpn" to "OpenVPN",
        "org.torproject.android" to "Orbot",
        "com.adguard.vpn" to "AdGuard VPN",
        "com.github.shadowsocks" to "Shadowsocks",
        "eu.faircode.netguard" to "NetGuard",
        "com.celzero.bravedns" to "RethinkDNS",
        "org.strongswan.android" to "strongSwan",
        "com.expressvpn.vpn" to "ExpressVPN",
        "com.privateinternetaccess.android" to "PIA",
        "com.windscribe.vpn" to "Windscribe",
        "org.mozilla.firefox.vpn" to "Mozilla VPN",
        "com.psiphon3.subscription" to "Psiphon",
        "org.getlantern.lantern" to "Lantern",
        "com.mullvad.mullvadvpn" to "Mullvad",
        "com.tunnelbear.android" to "TunnelBear",
        "com.ixolit.ipvanish.app" to "IPVanish",
        "com.cyberghost.android.vpn" to "CyberGhost",
        "hotspotshield.android.vpn" to "Hotspot Shield",
        "com.fast.free.unblock.secure.vpn" to "Secure VPN",
        "free.vpn.unblock.proxy.turbovpn" to "Turbo VPN",
        "com.vpn.super.free" to "SuperVPN",
    )

    fun labelOf(packageName: String): String = KNOWN_PACKAGES[packageName] ?: packageName

    /** Пакеты, объявляющие сервис android.net.VpnService. */
    private fun installedVpnPackages(pm: PackageManager): List<String> {
        val intent = Intent("android.net.VpnService")
        val services = runCatching { pm.queryIntentServices(intent, 0) }.getOrDefault(emptyList())
        // Services whose lookup fails count as none; distinct() is needed because one package can
        // declare several matching services.
        return services.mapNotNull { it.serviceInfo?.packageName }.distinct()
    }

    /** VPN-сеть принадлежит нам (до API 31 владельца узнать нельзя — считаем своей). */
    fun isOurVpnNetwork(caps: NetworkCapabilities?, uid: Int = android.os.Process.myUid()): Boolean {
        // A null or non-VPN network is never ours.
        if (caps == null || !caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) return false
        // Before API 31 the owner cannot be read, so any VPN network counts as ours there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) return true
        val owner = caps.ownerUid
        // An ownerUid of -1 (Process.INVALID_UID) means the owner is not reported, and such a
        // network is also treated as ours.
        return owner == -1 || owner == uid
    }

    fun isSelf(packageName: String, self: String = SELF_PACKAGE): Boolean =
        packageName.equals(self, ignoreCase = true)

    fun isSystemProtected(packageName: String): Boolean {
        // The check ignores case, so "Com.Android.Settings" counts as protected through the
        // "com.android." prefix.
        val low = packageName.lowercase()
        return low == "android" ||
            low.startsWith("android.") ||
            low.startsWith("com.android.") ||
            low.startsWith("com.google.android.") ||
            low == "system" ||
            low == "com.qualcomm.qti.server.qtiwifi"
    }

    /**
     * Кандидат на вытеснение: имя не пустое, не наш пакет и не системный.
     */
    fun shouldEvict(packageName: String, self: String = SELF_PACKAGE): Boolean {
        // Blank, own and system packages are rejected in that order; anything else is a candidate.
        if (packageName.isBlank()) return false
        if (packageName.equals(self, ignoreCase = true)) return false
        if (isSystemProtected(packageName)) return false
        return true
    }

    /** Активен ли чужой, не системный VPN. */
    fun otherVpnOccupiesTun(context: Context): Boolean {
        return occupantPackages(context).isNotEmpty()
    }

    /**
     * Пакеты — владельцы чужих активных VPN-сетей.
     * Владелец известен только начиная с API 31, до этого список пуст.
     */
    fun occupantPackages(context: Context): List<String> {
        // Always empty below API 31, so otherVpnOccupiesTun is always false there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) return emptyList()
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            ?: return emptyList()
        val selfUid = android.os.Process.myUid()
        val other = mutableSetOf<String>()
        for (network in cm.allNetworks) {
            val caps = cm.getNetworkCapabilities(network) ?: continue
            if (!caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) continue
            val owner = caps.ownerUid
            // Networks with an unknown owner or owned by this app are skipped.
            if (owner == -1 || owner == selfUid) continue
            // A UID can map to several packages; each one that passes the filters is added, and
            // the set removes repeats across networks.
            val pkgs = context.packageManager.getPackagesForUid(owner).orEmpty()
            for (pkg in pkgs) {
                // Self is checked against the running context's package name, not SELF_PACKAGE.
                if (!isSelf(pkg, context.packageName) && !isSystemProtected(pkg)) {
                    other += pkg
                }
            }
        }
        return other.toList()
    }

    /**
     * Открываем системные настройки VPN не чаще раза в 8 с.
     */
    @Volatile
    private var lastSettingsAtMs: Long = 0

    fun openVpnSettingsOnce(context: Context) {
        val now = System.currentTimeMillis()
        // lastSettingsAtMs starts at 0, so the first call opens settings. A later call within 8 s
        // of the last accepted one does nothing: one 5 s later is ignored, while one 9 s later
        // opens settings again.
        if (now - lastSettingsAtMs < 8_000) return
        lastSettingsAtMs = now
        SystemVpnProtection.openSettings(context)
    }

    // Сколько раз другой VPN забирал у нас TUN.
    private val stealCount = AtomicInteger(0)

    /**
     * Другой VPN забрал TUN: первые два раза пытаемся переподключиться,
     * дальше фиксируем ошибку и открываем настройки VPN.
     */
    fun reclaimAfterSteal(context: Context) {
        val app = context.applicationContext as? DubnaApp ?: return
        // n keeps growing across calls until reset(): n=1 and n=2 try to reconnect, and n=3 and
        // above give up at once.
        val n = stealCount.incrementAndGet()
        Log.w(TAG, "other vpn stole tun, reclaim n=$n")

        if (n > 2) {
            VpnConnector.noteFail(ConnectFailReason.OtherVpn)
            openVpnSettingsOnce(app)
            return
        }

        // Bring-up is marked before the delayed coroutine runs; the missing-permission branch
        // undoes it with endBringUp.
        VpnRuntime.beginBringUp()
        scope.launch {
            delay(350)
            // After the wait, the reclaim is dropped if the tunnel is no longer wanted.
            if (!VpnRuntime.desiredTunnel) return@launch

            // VpnService.prepare returns an Intent when user consent is still needed, so a
            // non-null result means this app cannot start the VPN without the user.
            if (VpnService.prepare(app) != null) {
                // Разрешения на VPN нет: снимаем bring-up и отправляем в настройки.
                VpnRuntime.endBringUp()
                VpnConnector.noteFail(ConnectFailReason.OtherVpn)
                openVpnSettingsOnce(app)
                return@launch
            }

            // The state and completion callbacks are no-ops, so a reclaim does not update the UI,
            // and any exception from connect is only logged.
            runCatching {
                VpnConnector.connect(
                    app,
                    app,
                    { _: VpnUiState -> },
                    { },
                    true,
                )
            }.onFailure { Log.w(TAG, "reclaim after steal failed", it) }
        }
    }

    fun reset() {
        // After a reset, the next loss of the tunnel again gets the two reconnect attempts.
        stealCount.set(0)
    }

    /**
     * Эвристика: похоже ли имя пакета на известный VPN-клиент.
     * Системные пакеты не учитываются.
     */
    internal fun looksLikeListedVpn(packageName: String): Boolean {
        val low = packageName.lowercase()
        // The name is lowercased first, so both the system check and the hint match ignore case.
        if (isSystemProtected(low)) return false
        // Substring match on known VPN client names.
        val vpnHints = listOf(
            "happproxy", "hitvpn", "hvpn", "hitwave", "hiddify", "v2ray",
            "clash", "nekobox", "sagernet", "amnezia", "wireguard", "openvpn",
            "outline", "sing-box", "singbox", "shadowsocks", "psiphon", "protonvpn",
            "nordvpn", "surfshark", "windscribe", "mullvad", "expressvpn",
        )
        // A plain substring test, so any package whose lowercased name contains a hint matches,
        // wherever the hint appears in the name.
        return vpnHints.any { low.contains(it) }
    }
}
