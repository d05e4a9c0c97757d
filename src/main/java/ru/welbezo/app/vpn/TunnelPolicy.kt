/*
 * Chooses tunnel routes and excluded apps; with split mode off, all IPv4 and IPv6 traffic is
 * routed, nothing is excluded and the split lambdas are never invoked.
 */
package ru.welbezo.app.vpn

/** Pure split rules for the tunnel. */
object TunnelPolicy {
    val fullRoutes: List<String> = listOf("0.0.0.0/0", "::/0")

    fun canReusePreparedSplit(enabled: Boolean, split: List<String>?): Boolean = enabled && split != null

    fun excludedApps(enabled: Boolean, split: () -> List<String>): List<String> = if (enabled) split() else emptyList()

    fun routes(enabled: Boolean, split: () -> List<String>): List<String> = if (enabled) split() else fullRoutes
}
