/*
 * Turns a billing-period JSON response into BillingTraffic, checking kind, id and expiry, and
 * parses the top-up packages offered for that period. BillingTraffic maps usage percent to alert
 * thresholds, and nextTrafficAlert passes a threshold on only when it exceeds the last alert.
 * parseBillingTraffic also forwards the unlimited flag to AccountSummary. parseExtraPackages needs
 * a paid, active BillingTraffic whose id and expiry match the response.
 */
package ru.welbezo.app.ui

import java.time.Instant
import java.util.UUID
import org.json.JSONObject

data class BillingTraffic(
    val periodId: String,
    val expiresAt: Instant,
    val paid: Boolean,
    val canBuyExtra: Boolean,
    val quota: AccountTraffic,
) {
    fun active(now: Instant = Instant.now()): Boolean = now < expiresAt
    /**
     * For example, 96.4 percent gives 95 and 74.9 gives 0.
     */
    fun threshold(): Int = when {
        quota.percent >= 100.0 -> 100
        quota.percent >= 95.0 -> 95
        quota.percent >= 75.0 -> 75
        else -> 0
    }
}

fun nextTrafficAlert(usagePercent: Int, previousAlert: Int): Int? {
    // Only an exact 75, 95 or 100 passes, so a jump from 90 straight to 97 yields null.
    return usagePercent.takeIf { it in listOf(75, 95, 100) && it > previousAlert }
}

fun parseBillingTraffic(response: JSONObject, now: Instant = Instant.now()): BillingTraffic? {
    // A missing period calls setUnlimited(false) before returning null.
    val period = response.optJSONObject("period") ?: run {
        AccountSummary.setUnlimited(false)
        return null
    }
    val periodId = UUID.fromString(period.getString("period_id")).toString()
    val kind = period.getString("kind")
    require(kind == "paid" || kind == "trial")
    val expiresAt = Instant.parse(period.getString("expires_at"))
    // Inactive or already expired periods yield null without calling setUnlimited.
    if (!period.getBoolean("active") || now >= expiresAt) return null
    val paid = kind == "paid" && period.getBoolean("paid")
    val parsed = BillingTraffic(
        periodId = periodId,
        expiresAt = expiresAt,
        paid = paid,
        canBuyExtra = paid && period.getBoolean("can_buy_extra"),
        quota = AccountTraffic(
            rawPlanName = period.getString("plan_name"),
            base = period.getLong("base_bytes"),
            bonus = period.getLong("bonus_bytes"),
            extra = period.getLong("extra_bytes"),
            used = period.getLong("used_bytes")
        )
    )
    AccountSummary.setUnlimited(period.optBoolean("unlimited"))
    return parsed
}

fun parseExtraPackages(
    response: JSONObject,
    period: BillingTraffic,
    now: Instant = Instant.now()
): List<ExtraTrafficPackage> {
    // Any mismatch throws IllegalArgumentException instead of returning an empty list.
    require(period.paid && period.canBuyExtra && period.active(now))
    require(response.getString("period_id") == period.periodId)
    require(Instant.parse(response.getString("expires_at")) == period.expiresAt)
    val array = response.getJSONArray("packages")
    return buildList {
        for (index in 0 until array.length()) {
            val item = array.getJSONObject(index)
            if (item.getString("kind") != "topup") continue
            // Converts megabytes to bytes, so 1024 becomes 1073741824; multiplyExact throws on
            // overflow.
            val bytes = Math.multiplyExact(item.getLong("gb_amount_mb"), 1024L * 1024L)
            val price = item.getLong("price_rub_kopeks")
            require(bytes > 0 && price > 0)
            add(
                ExtraTrafficPackage(
                    id = UUID.fromString(item.getString("id")).toString(),
                    bytes = bytes,
                    priceKopeks = price
                )
            )
        }
    }
}
