/*
 * Checks RuSplitTunnel in four areas. It covers which package names count as Russian and how app
 * lists are merged and narrowed to installed apps. It covers which pause-list entries survive
 * parsing. It also checks that allowedIps leaves holes out while ending with ::/0.
 */
package ru.welbezo.app.vpn

import java.net.UnknownHostException
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class RuSplitTunnelTest {
    /**
     * The app's own package, which every check here expects to be left out.
     */
    private val self = "ru.welbezo.app"

    @Test
    fun russianPackagesButNeverSelfOrKeptApps() {
        // A ru. prefix, a .ru. segment and com.avito count as Russian. Self, com.yandex.browser
        // and com.example.app do not.
        assertEquals(
            listOf(true, true, true, false, false, false),
            listOf("ru.bank.app", "com.shop.ru.client", "com.avito.zz", self, "com.yandex.browser", "com.example.app")
                .map { RuSplitTunnel.isRussianPackage(it, self) },
        )
    }

    @Test
    fun mergedListDropsSelfKeptAppsAndNotInstalled() {
        // The first list holds a blank entry and org.telegram.messenger. The extras are padded
        // with spaces and include com.whatsapp.
        val merged = RuSplitTunnel.mergePackages(
            listOf("com.api.app", " ", "org.telegram.messenger"),
            installed = listOf("ru.local.app", "com.other.app", self),
            selfPackage = self,
            extraPackages = listOf(" com.extra.app ", "com.whatsapp"),
        )
        assertTrue(merged.containsAll(listOf("com.api.app", "ru.local.app", "com.extra.app")))
        assertFalse(merged.any { it.isBlank() || it in listOf(self, "org.telegram.messenger", "com.whatsapp", "com.other.app") })
        // The result follows the merged order, not the installed one. It drops com.extra.app,
        // which is not installed, and self.
        assertEquals(
            listOf("com.api.app", "ru.local.app"),
            RuSplitTunnel.onlyInstalled(merged + self, listOf("ru.local.app", "com.api.app", self), self),
        )
    }

    @Test
    fun pauseListKeepsActiveEntriesOnly() {
        // Entries without is_active count as active. Patterns are trimmed with their case kept,
        // the *. pattern is dropped, and only the android app survives.
        val root = JSONObject(
            """{"domains":[{"domain_pattern":" Site.example "},{"domain_pattern":"*.cdn.example"},
            {"domain_pattern":"off.example","is_active":false}],
            "apps":[{"platform":"android","package_id":" ru.app "},{"platform":"ios","package_id":"ru.ios"},
            {"platform":"android","package_id":"ru.off","is_active":false}]}""",
        )
        assertEquals(listOf("Site.example"), RuSplitTunnel.parsePauseListDomains(root))
        assertEquals(listOf("ru.app"), RuSplitTunnel.parsePauseListPackages(root))
    }

    @Test
    fun extraHolesLeaveTheTunnelAndIpv6StaysIn() {
        DirectSites.setDirectory(null)
        val saved = DirectSites.lookup
        // A lookup that throws for every host keeps this test off the network; the finally block
        // puts the real one back.
        DirectSites.lookup = DirectSites.Lookup { throw UnknownHostException(it) }
        try {
            val ips = RuSplitTunnel.allowedIps(false, listOf("198.51.100.0/24"))
            assertEquals("::/0", ips.last())
            for (ip in listOf("198.51.100.7", "203.0.113.10", "203.0.113.20", "77.88.1.1")) {
                assertFalse(ip, ipv4InCidrs(ip, ips))
            }
            assertTrue(ipv4InCidrs("8.8.8.8", ips))
        } finally {
            DirectSites.lookup = saved
        }
    }
}
