/*
 * Checks DirectSites. normalize reduces input to a bare host or null. The user list file in the
 * set directory is cleaned and saved back, while built-in hosts cannot be removed. cidrs lists
 * fixed addresses first, then the IPv4 answers for hosts through a replaceable lookup, then the
 * user's literals.
 */
package ru.welbezo.app.vpn

import java.io.File
import java.net.UnknownHostException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

class DirectSitesTest {
    /**
     * A fresh folder per test keeps one test's saved list out of the next.
     */
    @get:Rule
    val tmp = TemporaryFolder()

    @Test
    fun normaliseRejectsWhatIsNoHostName() {
        // Scheme, user and port are stripped, and an IPv4 literal passes. An IPv6 literal, a
        // dotless name, a leading hyphen, an underscore and an all-digit last label each give
        // null.
        assertEquals("10.0.0.7", DirectSites.normalize("http://user@10.0.0.7:80/"))
        assertNull(DirectSites.normalize("[2001:db8::1]"))
        assertNull(DirectSites.normalize("localhost"))
        assertNull(DirectSites.normalize("-bad.example"))
        assertNull(DirectSites.normalize("under_score.example"))
        assertNull(DirectSites.normalize("site.123"))
    }

    @Test
    fun userListIsCleanedAndBuiltInsStay() {
        DirectSites.setDirectory(tmp.root)
        val file = File(tmp.root, "direct-sites.txt")
        file.writeText("bar.example\r\nnot a host\nwww.home-site.example\nBAR.example\n")
        assertEquals(listOf("home-site.example", "bar.example"), DirectSites.uiHosts())
        assertEquals("Введите домен", DirectSites.problem(" "))
        assertEquals("Не похоже на домен", DirectSites.problem("nodot"))
        assertTrue(DirectSites.add("https://Foo.Example/page"))
        assertEquals("Этот домен уже исключён", DirectSites.problem("foo.example"))
        // partner-site.example is in no file yet already counts as excluded, and remove returns
        // false for it: it is one of the built-in entries.
        assertEquals("Этот домен уже исключён", DirectSites.problem("partner-site.example"))
        assertFalse(DirectSites.remove("partner-site.example"))
        assertTrue(DirectSites.remove("bar.example"))
        // Although uiHosts listed home-site.example, the saved file holds only the added
        // foo.example.
        assertEquals("foo.example\n", file.readText())
    }

    @Test
    fun cidrsArePinsThenIpv4OfEachHost() {
        DirectSites.setDirectory(tmp.root)
        File(tmp.root, "direct-sites.txt").writeText("10.1.2.3\nfail.example\n")
        val saved = DirectSites.lookup
        // The fake throws AssertionError for any host it does not expect, so the test also pins
        // which hosts get looked up.
        DirectSites.lookup = DirectSites.Lookup { host ->
            when (host) {
                "home-site.example", "www.home-site.example" -> arrayOf("198.51.100.1", "2001:db8::1")
                "partner-site.example" -> arrayOf("198.51.100.2")
                "fail.example" -> throw UnknownHostException(host)
                else -> throw AssertionError("looked up $host")
            }
        }
        try {
            assertEquals(
                listOf("203.0.113.10/32", "203.0.113.20/32", "198.51.100.1/32", "198.51.100.2/32", "10.1.2.3/32"),
                DirectSites.cidrs(),
            )
        } finally {
            // lookup is shared by the object, so the real one is put back even when the assertion
            // fails.
            DirectSites.lookup = saved
        }
    }
}
