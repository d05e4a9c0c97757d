/*
 * Runs plain JVM checks, with no Android runtime, of how sign-in errors become shown texts. It
 * also checks how a device-limit body is parsed and how an access token's exp claim is read.
 */
package ru.welbezo.app

import java.net.UnknownHostException
import java.util.Base64
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class SignInErrorsTest {
    @Test
    fun errorBodiesBecomeTheShownTexts() {
        // The detail field of a JSON body is shown as it is.
        assertEquals("Неверный код", friendlyApiError("""{"detail":"Неверный код"}"""))
        // A bare http_ code becomes the server error text, with its number included.
        assertEquals("Ошибка сервера (502)", friendlyApiError("http_502"))
        assertEquals("Сессия истекла. Войдите заново.", friendlyThrowable(SessionExpiredException()))
        assertEquals("Нет интернета", UnknownHostException("api").friendlyThrowable())
        var loggedOut = false
        // Besides mapping the text, mapUiError must call the given block for an expired session.
        assertEquals("Сессия истекла. Войдите заново.", mapUiError(SessionExpiredException()) { loggedOut = true })
        assertTrue(loggedOut)
    }

    @Test
    fun deviceLimitBodyListsTheOccupyingDevices() {
        val e = parseDeviceLimit(
            """{"error":"device_limit","resolve_token":"rt1","devices":[{"id":"d1","name":"Pixel","platform":"android"}]}""",
        )!!
        assertEquals("rt1", e.resolveToken)
        assertEquals(listOf(OccupyingDevice("d1", "Pixel", "android")), e.devices)
        // A body without the device_limit error gives null.
        assertNull(parseDeviceLimit("""{"detail":"conflict"}"""))
    }

    @Test
    fun accessTokenExpiryReadsExp() {
        // Only the middle part, the payload, varies. The first and last parts are fixed text.
        fun jwt(exp: Long) = "e30." + Base64.getUrlEncoder().withoutPadding()
            .encodeToString("""{"sub":"u1","exp":$exp}""".toByteArray()) + ".sig"
        // An exp of 2000 against a current time of 1000 is still valid.
        assertFalse(AccessJwt.expired(jwt(2_000), 1_000))
        // An exp equal to the current time counts as expired.
        assertTrue(AccessJwt.expired(jwt(1_000), 1_000))
        // A missing token is treated as expired.
        assertTrue(AccessJwt.expired(null, 1_000))
    }
}
