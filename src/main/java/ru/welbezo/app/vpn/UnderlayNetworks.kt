/*
 * Inspects the device's non-VPN networks through ConnectivityManager to choose the underlay a VPN
 * runs over, judge when to switch, and bind the process to one network. Most checks go through
 * firstUnderlay, which scans all networks for one with a given transport and internet capability,
 * optionally validated. currentUnderlay ranks those results, shouldMigrateUnderlay compares two
 * rankings, and waitForCellularReady polls the cellular check until a deadline.
 */
package ru.welbezo.app.vpn

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.util.Log
import kotlinx.coroutines.delay
import java.net.Inet6Address

/**
 * Passing null unbinds the process; an exception from the call is logged and returned as false,
 * the same as a refused bind.
 */
fun bindProcessToUnderlay(context: Context, network: Network?): Boolean {
    val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return false
    return runCatching {
        val ok = cm.bindProcessToNetwork(network)
        Log.i("WelbeZo", "bindProcessToNetwork bound=${network != null} ok=$ok")
        ok
    }.onFailure { e ->
        Log.w("WelbeZo", "bindProcessToNetwork failed", e)
    }.getOrDefault(false)
}

fun clearProcessUnderlay(context: Context) {
    val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return
    // Any exception is swallowed, so the caller learns nothing about whether unbinding happened.
    runCatching { cm.bindProcessToNetwork(null) }
}

fun currentUnderlay(context: Context): VpnUnderlay {
    val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        ?: return VpnUnderlay.None
    // The order sets preference: validated Wi-Fi beats validated cellular, but among unvalidated
    // networks cellular wins. For example, unvalidated Wi-Fi plus validated cellular yields
    // Cellular.
    return when {
        firstUnderlay(cm, NetworkCapabilities.TRANSPORT_WIFI, valid = true) != null -> VpnUnderlay.Wifi
        firstUnderlay(cm, NetworkCapabilities.TRANSPORT_CELLULAR, valid = true) != null -> VpnUnderlay.Cellular
        firstUnderlay(cm, NetworkCapabilities.TRANSPORT_CELLULAR, valid = false) != null -> VpnUnderlay.Cellular
        firstUnderlay(cm, NetworkCapabilities.TRANSPORT_WIFI, valid = false) != null -> VpnUnderlay.Wifi
        else -> VpnUnderlay.None
    }
}

fun firstUnderlay(
    cm: ConnectivityManager,
    transport: Int,
    valid: Boolean = false,
): Network? = cm.allNetworks.firstOrNull { n ->
    val c = cm.getNetworkCapabilities(n) ?: return@firstOrNull false
    // VPN networks are excluded so the VPN's own interface is never picked. With valid false,
    // validation is not checked, so validated networks match too.
    !c.hasTransport(NetworkCapabilities.TRANSPORT_VPN) &&
        c.hasTransport(transport) &&
        c.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
        (!valid || c.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED))
}

fun hasCellularInternet(context: Context): Boolean {
    val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return false
    return firstUnderlay(cm, NetworkCapabilities.TRANSPORT_CELLULAR, valid = false) != null
}

fun hasGlobalIpv6(context: Context, network: Network?): Boolean {
    if (network == null) return false
    val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return false
    val lp = cm.getLinkProperties(network) ?: return false
    // The result is true if at least one address is IPv6 and is not link-local, loopback or
    // wildcard. For example, fe80::1 alone gives false.
    return lp.linkAddresses.any { link ->
        val addr = link.address
        addr is Inet6Address &&
            !addr.isLinkLocalAddress &&
            !addr.isLoopbackAddress &&
            !addr.isAnyLocalAddress
    }
}

fun hasInternetUnderlay(context: Context): Boolean {
    val cm = context.getSystemService(ConnectivityManager::class.java) ?: return false
    return cm.allNetworks.any { network ->
        val caps = cm.getNetworkCapabilities(network)
        caps != null &&
            !caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN) &&
            caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    }
}

fun shouldMigrateUnderlay(from: VpnUnderlay, to: VpnUnderlay): Boolean {
    // Losing every network never triggers a move, while any other change does, including None to
    // Wifi.
    if (to == VpnUnderlay.None) return false
    return from != to
}

fun ipv4IsTetherClient(host: String?): Boolean {
    if (host.isNullOrBlank()) return false
    val segments = host.split('.').mapNotNull { it.toIntOrNull() }
    if (segments.size != 4) return false
    val a = segments[0]
    val b = segments[1]
    val c = segments[2]
    val d = segments[3]
    // Address ranges commonly handed out by phone hotspots / tethering.
    if (a == 172 && b == 20 && c == 10 && d in 0..15) return true
    if (a == 192 && b == 168 && c == 43) return true
    if (a == 192 && b == 168 && c == 42) return true
    if (a == 192 && b == 168 && c == 137) return true
    return false
}

fun shouldRetryFailedRemigrate(
    now: VpnUnderlay,
    @Suppress("UNUSED_PARAMETER") remigrateFailed: Boolean,
): Boolean {
    return now == VpnUnderlay.Wifi
}

fun isCellularValidated(context: Context): Boolean {
    val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return false
    return firstUnderlay(cm, NetworkCapabilities.TRANSPORT_CELLULAR, valid = true) != null
}

suspend fun waitForCellularReady(context: Context, timeoutMs: Long): Boolean {
    val deadline = System.currentTimeMillis() + timeoutMs
    // Polls every 400 ms, so a 1000 ms timeout checks at about 0, 400 and 800 ms. One final check
    // runs after the loop, so a network that validates near the deadline is still caught.
    while (System.currentTimeMillis() < deadline) {
        if (isCellularValidated(context)) return true
        delay(400)
    }
    return isCellularValidated(context)
}
