/*
 * Checks shouldRestoreVpn: a restore needs the first flag or autoRestore, and each case with one
 * of the other three flags false expects false.
 */
package ru.welbezo.app.vpn

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class VpnRestoreTest {
    @Test
    fun restoreNeedsWishOrAutoAndEveryPrecondition() {
        assertTrue(shouldRestoreVpn(true, true, true, true))
        assertTrue(shouldRestoreVpn(false, true, true, true, autoRestore = true))
        assertFalse(shouldRestoreVpn(false, true, true, true))
        assertFalse(shouldRestoreVpn(true, false, true, true, true))
        assertFalse(shouldRestoreVpn(true, true, false, true, true))
        assertFalse(shouldRestoreVpn(true, true, true, false, true))
    }
}
