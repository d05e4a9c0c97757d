package ru.welbezo.app.ui

import java.time.Instant

data class BillingTraffic(
    val periodId: String,
    val expiresAt: Instant,
    val paid: Boolean,
    val canBuyExtra: Boolean,
    val quota: AccountTraffic,
) {
    /**
     * Strictly before expiry, so the expiry instant is inactive.
     */
    fun active(now: Instant = Instant.now()): Boolean = now < expiresAt
    /**
     * Highest first: 96.0 percent gives 95.
     */
    fun threshold(): Int = when {
        quota.percent >= 100.0 -> 100
        quota.percent >= 95.0 -> 95
        quota.percent >= 75.0 -> 75
        else -> 0
    }
}
