/*
 * Picks the next traffic reading. A dead tunnel zeroes the rates, a missing counter sample keeps
 * the previous reading for up to two seconds, and a real sample goes to the estimator.
 */
package ru.welbezo.app.vpn

/**
 * Сколько последнее показание считается актуальным, если новых счетчиков нет.
 */
private const val TRAFFIC_STALE_AFTER_NS = 2_000_000_000L

fun nextTrafficMetrics(
    previous: TrafficMetrics,
    sample: Pair<Long, Long>?,
    alive: Boolean,
    estimator: TrafficRateEstimator,
    sampledAtNs: Long,
): TrafficMetrics = when {
    !alive -> previous.copy(rxBytesPerSecond = 0, txBytesPerSecond = 0)
    sample == null -> {
        val age = sampledAtNs - previous.sampledAtNs
        // A zero previous timestamp or a negative age counts as stale. For example, a previous
        // sample at 1 s and a new one at 2.5 s gives an age of 0.5e9 ns, so the old reading is
        // kept.
        val keepRecent = previous.sampledAtNs > 0 && age in 0..TRAFFIC_STALE_AFTER_NS
        if (keepRecent) {
            previous
        } else {
            previous.copy(
                rxBytesPerSecond = 0,
                txBytesPerSecond = 0,
                readingAvailable = false,
            )
        }
    }
    else -> estimator.sample(
        sample.first,
        sample.second,
        sampledAtNs,
    )
}
