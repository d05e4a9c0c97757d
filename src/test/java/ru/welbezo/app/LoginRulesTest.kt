/*
 * Runs plain JVM checks of the login input rules and the session cipher, with no Android runtime.
 * It covers normalisation of service codes and emails, and that stored values round-trip while
 * edited ones are rejected.
 */
package ru.welbezo.app

import java.nio.file.Files
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Test

class LoginRulesTest {
    @Test
    fun dubCodeIsNormalised() {
        // Worked case: the link prefix is dropped, "dub 1234-5678-9abc" is upper-cased and the
        // space becomes a dash, giving DUB-1234-5678-9ABC.
        assertEquals("DUB-1234-5678-9ABC", LoginValidation.shortConfiguration("welbezo://login/dub 1234-5678-9abc"))
        // Only four characters follow DUB here, so the length error is returned.
        assertEquals("После DUB нужно 12 знаков", LoginValidation.configurationError("DUB-1234"))
    }

    @Test
    fun idnMailDomainIsCanonical() {
        // Surrounding spaces are trimmed and the domain turns to its ASCII form, while the local
        // part keeps its case.
        assertEquals("Ivan@xn--80a1acny.xn--p1ai", EmailIdentity.canonicalize("  Ivan@Почта.РФ "))
        assertNull(LoginValidation.emailError("Ivan@Почта.РФ"))
    }

    @Test
    fun cipherRoundTripsAndRejectsTampering() {
        // A fresh temporary directory gives each run its own key files.
        SessionValueCipher.setKeyDirectory(Files.createTempDirectory("cipher").toFile())
        val stored = SessionValueCipher.encrypt("refresh-token")
        assertNotEquals("refresh-token", stored)
        assertEquals("refresh-token", SessionValueCipher.decrypt(stored))
        val i = stored.length / 2
        // Writing 'A' in the middle, or 'B' when that character already is 'A', always changes
        // exactly one character.
        val tampered = stored.substring(0, i) + (if (stored[i] == 'A') 'B' else 'A') + stored.substring(i + 1)
        // A single changed character must make decrypt return null.
        assertNull(SessionValueCipher.decrypt(tampered))
    }
}
