/*
 * Pure JVM checks of traffic billing: parsing a period, threshold levels, when an alert fires, and
 * which extra packages are offered. period builds a response whose period_id is upper-cased and
 * which expires at end. used builds the model directly with a base of 100 bytes.
 */
package ru.welbezo.app.ui

import java.time.Instant
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

class BillingTrafficTest {
    private val end = Instant.parse("2030-01-01T00:00:00Z")
    private val id = "0f8fad5b-d9cb-469f-a165-70867728950e"

    private fun period(kind: String, active: Boolean = true) = JSONObject(
        """{"period":{"period_id":"${id.uppercase()}","kind":"$kind","expires_at":"$end","active":$active,
        "paid":true,"can_buy_extra":true,"unlimited":true,"plan_name":"Pro",
        "base_bytes":100,"bonus_bytes":0,"extra_bytes":0,"used_bytes":10}}""",
    )

    /**
     * With 100 as the base and nothing else added, n bytes used reads as a percentage: 74 gives 0,
     * 96 gives 95 and 150 gives 100.
     */
    private fun used(n: Long) = BillingTraffic(id, end, true, true, AccountTraffic("Pro", 100, 0, 0, n))

    @Test
    fun thresholdIsTheHighestLevelReached() {
        assertEquals(listOf(0, 75, 95, 100), listOf(74L, 75L, 96L, 150L).map { used(it).threshold() })
    }

    @Test
    fun alertFiresOnlyOnAnExactHigherLevel() {
        // An alert comes only for a reached level above the last one: 95 after 75 fires, 95 again
        // doesn't, and 80 is no level.
        assertEquals(95, nextTrafficAlert(95, 75))
        assertNull(nextTrafficAlert(95, 95))
        assertNull(nextTrafficAlert(80, 0))
    }

    @Test
    fun periodCountsOnlyWhileActiveAndTrialIsNeverPaid() {
        val before = end.minusSeconds(1)
        val trial = parseBillingTraffic(period("trial"), before)!!
        // The upper-cased period_id parses back equal to the lower-case id.
        assertEquals(id, trial.periodId)
        assertFalse(trial.paid || trial.canBuyExtra)
        // AccountSummary.unlimited is true after this parse and false after the null parses below.
        assertTrue(AccountSummary.unlimited())
        assertTrue(parseBillingTraffic(period("paid"), before)!!.canBuyExtra)
        // At exactly expires_at the period no longer counts; one second before, it does.
        assertNull(parseBillingTraffic(period("paid"), end))
        assertNull(parseBillingTraffic(period("paid", active = false), before))
        assertNull(parseBillingTraffic(JSONObject("{}"), before))
        assertFalse(AccountSummary.unlimited())
        assertFalse(used(0).active(end))
    }

    @Test
    fun extraPackagesAreTopupsOfThisPeriod() {
        val now = end.minusSeconds(60)
        val packs = """{"period_id":"$id","expires_at":"$end","packages":[
            {"kind":"topup","id":"${id.uppercase()}","gb_amount_mb":1024,"price_rub_kopeks":19900},
            {"kind":"plan","id":"$id","gb_amount_mb":1,"price_rub_kopeks":1}]}"""
        // 1024 MB becomes 1L shl 30 bytes (1024 × 1024 × 1024). The plan-kind entry is dropped,
        // and the upper-case package id comes back lower-case.
        assertEquals(listOf(ExtraTrafficPackage(id, 1L shl 30, 19900)), parseExtraPackages(JSONObject(packs), used(0), now))
        assertThrows(IllegalArgumentException::class.java) {
            // A response for another period_id must throw, and so must one parsed for traffic that
            // cannot buy extra.
            parseExtraPackages(JSONObject(packs.replace("\"$id\",\"expires", "\"other\",\"expires")), used(0), now)
        }
        assertThrows(IllegalArgumentException::class.java) {
            parseExtraPackages(JSONObject(packs), used(0).copy(canBuyExtra = false), now)
        }
    }
}
