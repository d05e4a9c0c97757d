/*
 * Validates a non-negative byte quota and derives total, usage percent and remaining bytes; e.g.
 * total 100 and used 120 give 120% and 0 remaining.
 */
package ru.welbezo.app.ui

data class AccountTraffic(
    private val rawPlanName: String,
    val base: Long,
    val bonus: Long,
    val extra: Long,
    val used: Long,
) {
    val planName: String
        get() = UiStrings.t(rawPlanName)

    init {
        require(used >= 0 && base >= 0 && bonus >= 0 && extra >= 0)
        // addExact throws on Long overflow, and a zero total is rejected.
        require(Math.addExact(Math.addExact(base, bonus), extra) > 0)
    }

    val total: Long get() = Math.addExact(Math.addExact(base, bonus), extra)
    val percent: Double get() = if (total > 0) used * 100.0 / total else 100.0
    val remaining: Long get() = (total - used).coerceAtLeast(0)

    override fun toString(): String =
        "AccountTraffic(planName=$rawPlanName, base=$base, bonus=$bonus, extra=$extra, used=$used)"
}
