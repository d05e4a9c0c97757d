/*
 * Checks TunnelPolicy. With split off, it returns the full routes and no excluded apps. With split
 * on, it returns the supplied list. A prepared split is reused when split is on and the list is
 * not null.
 */
package ru.welbezo.app.vpn

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class TunnelPolicyTest {
    @Test
    fun splitAppliesOnlyWhenEnabled() {
        // Throws if called, showing that the off path never reads the split.
        val off = { error("split read while off") }
        assertEquals(listOf("0.0.0.0/0", "::/0"), TunnelPolicy.routes(false, off))
        assertEquals(emptyList<String>(), TunnelPolicy.excludedApps(false, off))
        assertEquals(listOf("10.0.0.0/8"), TunnelPolicy.routes(true) { listOf("10.0.0.0/8") })
        assertEquals(listOf("ru.app"), TunnelPolicy.excludedApps(true) { listOf("ru.app") })
        assertTrue(TunnelPolicy.canReusePreparedSplit(true, emptyList()))
        assertFalse(TunnelPolicy.canReusePreparedSplit(true, null))
        assertFalse(TunnelPolicy.canReusePreparedSplit(false, emptyList()))
    }
}
