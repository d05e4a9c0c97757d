/*
 * Checks ApiCache through the same shared preferences file it uses. Entries under "b:" and "t:"
 * keys are written directly, standing for bodies stored in an earlier run. The test runs with a
 * plain Application, so no DubnaApp starts. One test covers which paths are kept and for how long;
 * the other covers what init drops.
 */
package ru.welbezo.app.chrome

import android.app.Application
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ApiCacheTest {
    private val ctx = ApplicationProvider.getApplicationContext<Context>()
    private val prefs = ctx.getSharedPreferences("dubna_api_cache", Context.MODE_PRIVATE)

    /**
     * The stored time is now minus ageMs, so ageMs is the entry's age at the read; commit writes
     * before returning, so the next call sees it.
     */
    private fun onDisk(path: String, ageMs: Long) =
        prefs.edit().putString("b:$path", "disk").putLong("t:$path", System.currentTimeMillis() - ageMs).commit()

    @Test
    fun onlyCatalogsAreKeptAndForSixHours() {
        ApiCache.init(ctx)
        ApiCache.store("/v1/billing/traffic", "t")
        assertNull(ApiCache.cached("/v1/billing/traffic"))
        ApiCache.store("/v1/billing/catalog", "c")
        assertEquals("c", ApiCache.cached("/v1/billing/catalog"))
        val sixHours = 6 * 60 * 60 * 1000L
        // One minute under six hours the disk entry is still served. At six hours, plus the
        // moments until the read, it is gone.
        onDisk("/v1/billing/extra-packages", sixHours - 60_000)
        assertEquals("disk", ApiCache.cached("/v1/billing/extra-packages"))
        onDisk("/v1/plans", sixHours)
        assertNull(ApiCache.cached("/v1/plans"))
    }

    @Test
    fun accountEntriesAreDroppedOnInit() {
        onDisk("/v1/account", 0)
        onDisk("/v1/billing/traffic", 0)
        // init runs after both entries are on disk, and must remove the account body and the
        // traffic time alike.
        ApiCache.init(ctx)
        assertFalse(prefs.contains("b:/v1/account") || prefs.contains("t:/v1/billing/traffic"))
    }
}
