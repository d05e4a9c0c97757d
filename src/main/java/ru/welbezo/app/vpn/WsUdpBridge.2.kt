package ru.welbezo.app.vpn

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.VpnService
import android.os.Build
import android.util.Log

import java.net.Inet4Address
import java.net.Inet6Address
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Socket
import java.net.URI
import java.net.UnknownHostException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference

import org.amnezia.awg.backend.GoBackend

import ru.welbezo.app.orderWinnerFirst

/**
 * Резолвит хост, отбрасывая два фиксированных адреса. Для API-хоста, а также для
 * *.trycloudflare.com и хоста cfHostname() без подходящих адресов — адреса из LteEntry.
 */
fun resolveLteEdge(hostname: String): List<InetAddress> {
    // The API host skips DNS entirely and always gets the LteEntry addresses, IPv6 first.
    if (!hostname.equals("api.tunnelapp.example", ignoreCase = true)) {
        val addrs = runCatching {
            try {
                InetAddress.getAllByName(hostname).toList()
            } catch (e: NullPointerException) {
                // A NullPointerException from the system resolver becomes UnknownHostException,
                // which runCatching below turns into an empty list.
                throw UnknownHostException("Broken system behaviour for dns lookup of $hostname")
                    .apply { initCause(e) }
            }
        }.getOrDefault(emptyList())
        val filtered = addrs.filter { addr ->
            addr.hostAddress != "203.0.113.10" && addr.hostAddress != "2001:db8::2"
        }
        // Resolved addresses win whenever any survive the filter of the two fixed addresses.
        if (filtered.isNotEmpty()) return filtered
        val allCloudflareEdges = hostname.endsWith("trycloudflare.com", ignoreCase = true) ||
            hostname.equals(cfHostname(), ignoreCase = true)
        // Other hosts with nothing left return empty, so pinHappyEyeballs pins nothing.
        if (!allCloudflareEdges) return emptyList()
    }
    return (LteEntry.CF_V6 + LteEntry.CF_V4).map { InetAddress.getByName(it) }
}

private val pinnedWsAddrs = AtomicReference<List<InetAddress>?>(null)
private val pinnedByHost = ConcurrentHashMap<String, List<InetAddress>>()

/**
 * Only the host part of the URL, without scheme or path.
 */
fun cfHostname(): String = URI("https://api.tunnelapp.example").host

fun resolvePreferIpv6(hostname: String): List<InetAddress> {
    // NullPointerException системного резолвера отдаём как UnknownHostException
    val all = try {
        // Wrapped so callers only need to catch UnknownHostException.
        InetAddress.getAllByName(hostname).toList()
    } catch (e: NullPointerException) {
        throw UnknownHostException("Broken system behaviour for dns lookup of $hostname")
            .apply { initCause(e) }
    }
    val v6 = all.filterIsInstance<Inet6Address>()
    val v4 = all.filterIsInstance<Inet4Address>()
    Log.d("TunnelApp", "ws-udp dns $hostname v6=${v6.size} v4=${v4.size}")
    if (v6.isEmpty() && v4.isEmpty()) throw UnknownHostException("no addr for $hostname")
    // IPv6 first, so plain in-order connects prefer it.
    return v6 + v4
}

fun pinWsAddresses(addrs: List<InetAddress>) {
    pinnedWsAddrs.set(addrs)
}

fun pinWsAddresses(hostname: String, addrs: List<InetAddress>) {
    // Lowercased key makes hasWsPin case-insensitive. The global pin is also replaced by the
    // latest host.
    pinnedByHost[hostname.lowercase()] = addrs
    pinnedWsAddrs.set(addrs)
}

fun clearWsPins() {
    pinnedWsAddrs.set(null)
    // Clears both the global pin and every per-host pin.
    pinnedByHost.clear()
}

fun hasWsPin(hostname: String): Boolean =
    !pinnedByHost[hostname.lowercase()].isNullOrEmpty()

fun looksLikeCellularUplink(context: Context): Boolean {
    val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        ?: return false
    // Validated Wi-Fi is preferred, then any Wi-Fi. No Wi-Fi means not a hotspot uplink.
    val wifi = firstUnderlay(cm, NetworkCapabilities.TRANSPORT_WIFI, valid = true)
        ?: firstUnderlay(cm, NetworkCapabilities.TRANSPORT_WIFI, valid = false)
        ?: return false
    val props = cm.getLinkProperties(wifi) ?: return false
    val gateway = props.linkAddresses.any { addr ->
        ipv4IsTetherClient(addr.address.hostAddress)
    }
    if (gateway) return true
    // dhcpServerAddress only exists from API 30, so older devices rely on the link addresses
    // alone.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        return ipv4IsTetherClient(props.dhcpServerAddress?.hostAddress)
    }
    return false
}

fun shouldUseCloudflareEntry(context: Context): Boolean {
    if (!LteEntry.isConfigured()) return false
    return currentUnderlay(context) == VpnUnderlay.Cellular
}

fun hasWifiAndCellular(context: Context): Boolean {
    val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        ?: return false
    val wifi = firstUnderlay(cm, NetworkCapabilities.TRANSPORT_WIFI, valid = true)
        ?: firstUnderlay(cm, NetworkCapabilities.TRANSPORT_WIFI, valid = false)
    return wifi != null && findCellularBindNetwork(context) != null
}

/** Сеть для WSS после сбоя на Wi‑Fi: Wi‑Fi, если есть, иначе сотовая. */
fun <T> pickWssBindAfterWifiFail(wifiBind: T, cellular: T): T =
    wifiBind ?: cellular

fun wssPreferQuietAfterWifiFail(wifiOk: Boolean, lteOk: Boolean): Boolean = wifiOk || lteOk

fun shouldRetryNativeOnCellular(nativeOk: Boolean, cloudflareOk: Boolean): Boolean =
    !nativeOk && cloudflareOk

/** Только IPv4-адреса, если они есть; иначе весь список. */
fun ipv4OnlyIfPresent(all: List<InetAddress>): List<InetAddress> =
    all.filterIsInstance<Inet4Address>().ifEmpty { all }

/**
 * Резолвит хост и закрепляет его адреса; первым идёт тот, что быстрее подключился по TCP:443.
 * При ws — гонка только среди IPv4, иначе Happy Eyeballs: v6 сразу, v4 — через 250 ms.
 */
fun pinHappyEyeballs(hostname: String, bind: Network?, ws: Boolean) {
    val addrs = resolveLteEdge(hostname)
    val v6 = addrs.filterIsInstance<Inet6Address>()
    val v4 = addrs.filterIsInstance<Inet4Address>()
    // With no addresses, existing pins are left as they are.
    if (addrs.isEmpty()) return
    if (ws) {
        // An IPv6-only host is pinned in resolver order without a race.
        if (v4.isEmpty()) {
            pinWsAddresses(hostname, addrs)
            return
        }
        val winner = raceIpv4Connect(v4, bind)
        pinWsAddresses(hostname, orderWinnerFirst(v4, winner))
        return
    }
    // Only the first address of each family takes part in the race.
    val winner = raceTcpConnect(v6.firstOrNull(), v4.firstOrNull(), bind)
    pinWsAddresses(hostname, orderHappyEyeballs(v6, v4, winner))
}

private fun raceTcpConnect(v6: InetAddress?, v4: InetAddress?, bind: Network?): InetAddress? {
    // With one family missing, the other wins without any connect attempt.
    if (v6 == null) return v4
    if (v4 == null) return v6
    val winner = AtomicReference<InetAddress?>(null)
    val done = CountDownLatch(1)

    fun probe(addr: InetAddress) {
        val s = Socket()
        try {
            // If binding fails, the probe still connects over the default route.
            runCatching { bind?.bindSocket(s) }
            s.connect(InetSocketAddress(addr, 443), 1_500)
            // compareAndSet keeps only the first success and releases the latch once.
            if (winner.compareAndSet(null, addr)) done.countDown()
        } catch (_: Exception) {
        } finally {
            runCatching { s.close() }
        }
    }
    // v6 пробуем сразу, v4 — через 250 ms, если победителя ещё нет
    Thread { probe(v6) }.apply { isDaemon = true; name = "awg-he-v6" }.start()
    Thread { Thread.sleep(250); if (winner.get() == null) probe(v4) }.apply {
        isDaemon = true; name = "awg-he-v4"
    }.start()
    // The v4 probe starts at 250 ms and may take 1500 ms, ending by 1750 ms, inside the 1800 ms
    // wait. A null result means neither connected in time.
    done.await(1_800, TimeUnit.MILLISECONDS)
    return winner.get()
}

private fun raceIpv4Connect(v4: List<InetAddress>, bind: Network?): InetAddress? {
    val addrs = v4.filterIsInstance<Inet4Address>()
    if (addrs.isEmpty()) return null
    // A single address needs no race.
    if (addrs.size == 1) return addrs[0]
    val winner = AtomicReference<InetAddress?>(null)
    val done = CountDownLatch(1)
    // One daemon thread per address. Late probes keep running after the wait but cannot change the
    // winner.
    addrs.forEach { addr ->
        Thread {
            val s = Socket()
            try {
                runCatching { bind?.bindSocket(s) }
                s.connect(InetSocketAddress(addr, 443), 700)
                if (winner.compareAndSet(null, addr)) done.countDown()
            } catch (_: Exception) {
            } finally {
                runCatching { s.close() }
            }
        }.apply { isDaemon = true; name = "awg-he-v4"; start() }
    }
    // 80 ms beyond the 700 ms connect timeout to allow for thread start-up.
    done.await(780, TimeUnit.MILLISECONDS)
    return winner.get()
}

/** Победитель первым, за ним адреса другого семейства, затем остальные адреса семейства победителя. */
fun orderHappyEyeballs(v6: List<InetAddress>, v4: List<InetAddress>, winner: InetAddress?): List<InetAddress> =
    when (winner) {
        is Inet6Address -> listOf<InetAddress>(winner) + v4 + v6.filter { it != winner }
        is Inet4Address -> listOf<InetAddress>(winner) + v6 + v4.filter { it != winner }
        else -> if (v4.isNotEmpty()) v4 + v6 else v6
    }

fun <T> pickBindTarget(underlay: VpnUnderlay, wifi: T, cellular: T, cellularFallback: T): T? =
    when (underlay) {
        VpnUnderlay.Wifi -> wifi
        // Cellular falls back to an unvalidated network. Wi-Fi has no such fallback here.
        VpnUnderlay.Cellular -> cellular ?: cellularFallback
        VpnUnderlay.None -> null
    }

fun findBindNetwork(context: Context): Network? {
    val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        ?: return null
    return pickBindTarget(
        currentUnderlay(context),
        firstUnderlay(cm, NetworkCapabilities.TRANSPORT_WIFI, valid = true),
        firstUnderlay(cm, NetworkCapabilities.TRANSPORT_CELLULAR, valid = true),
        firstUnderlay(cm, NetworkCapabilities.TRANSPORT_CELLULAR, valid = false),
    )
}

/** Сотовая сеть: сначала проверенная, иначе любая. */
fun findCellularBindNetwork(context: Context): Network? {
    val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        ?: return null
    return firstUnderlay(cm, NetworkCapabilities.TRANSPORT_CELLULAR, valid = true)
        ?: firstUnderlay(cm, NetworkCapabilities.TRANSPORT_CELLULAR, valid = false)
}

fun findUnderlyingNetwork(context: Context): Network? {
    val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        ?: return null
    return when (currentUnderlay(context)) {
        VpnUnderlay.Wifi ->
            firstUnderlay(cm, NetworkCapabilities.TRANSPORT_WIFI, valid = true)
                ?: firstUnderlay(cm, NetworkCapabilities.TRANSPORT_WIFI, valid = false)
        VpnUnderlay.Cellular ->
            firstUnderlay(cm, NetworkCapabilities.TRANSPORT_CELLULAR, valid = true)
                ?: firstUnderlay(cm, NetworkCapabilities.TRANSPORT_CELLULAR, valid = false)
        VpnUnderlay.None -> null
    }
}

/** Сообщает VpnService сеть, поверх которой идёт туннель. */
fun applyUnderlyingNetwork(network: Network?) {
    val svc = goVpnService() ?: return
    // A null network is skipped rather than passed, so the previously declared underlay stays.
    network ?: return
    runCatching { svc.setUnderlyingNetworks(arrayOf(network)) }
        .onSuccess { Log.i("TunnelApp", "ws-udp underlying=$network") }
        .onFailure { Log.w("TunnelApp", "setUnderlyingNetworks failed", it) }
}

/** VpnService бэкенда GoBackend, если он уже запущен. */
fun goVpnService(): VpnService? =
    runCatching {
        val f = GoBackend::class.java.getDeclaredField("vpnService")
        f.isAccessible = true
        @Suppress("UNCHECKED_CAST")
        val h = f.get(null) as? Future<Any?> ?: return null
        // An unfinished Future returns null instead of blocking in get().
        if (!h.isDone) return null
        h.get() as? VpnService
    }.onFailure {
        // Any reflection failure is logged and yields null.
        Log.w("TunnelApp", "ws-udp protect lookup failed", it)
    }.getOrNull()
