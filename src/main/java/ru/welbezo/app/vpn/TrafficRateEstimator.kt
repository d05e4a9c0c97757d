/*
 * Turns cumulative rx/tx byte counters into smoothed rates, peaks and a chart scale.
 * resetForSession clears all state only when the epoch/generation pair changes. Each sample call
 * then measures against, and replaces, the stored previous counters and timestamp.
 */
package ru.welbezo.app.vpn

/**
 * Скорость считается по дельте реальных rx/tx-байт между байтовыми показаниями.
 */
class TrafficRateEstimator {
    private var session: Pair<Long, Long>? = null
    private var previousRx = 0L
    private var previousTx = 0L
    private var previousNs = 0L
    private var rxSmoothed = 0.0
    private var txSmoothed = 0.0
    private var peak = 0L
    private var windowPeak = 0.0
    private var lastStable = 0L

    /**
     * Exponential smoothing that gives the old value a weight of 0.55. A zero sample drops the
     * result to zero at once, and the first positive sample is taken as it is. For example, 1000
     * followed by 2000 gives 1450.
     */
    private fun smooth(previous: Double, sample: Double): Double = when {
        sample <= 0.0 -> 0.0
        previous <= 0.0 -> sample
        else -> previous * 0.55 + sample * 0.45
    }

    /**
     * Сбрасывает все накопленное состояние при смене ключа сеанса. Возвращает
     * true, если ключ сеанса действительно новый.
     */
    fun resetForSession(epoch: Long, generation: Long): Boolean {
        val key = epoch to generation
        // The same epoch and generation keep all accumulated state.
        if (session == key) return false
        session = key
        previousRx = 0L
        previousTx = 0L
        previousNs = 0L
        rxSmoothed = 0.0
        txSmoothed = 0.0
        windowPeak = 0.0
        peak = 0L
        lastStable = 0L
        return true
    }

    fun sample(rx: Long, tx: Long, nowNs: Long): TrafficMetrics {
        require(rx >= 0L && tx >= 0L && nowNs > 0L)
        val dt = nowNs - previousNs
        // A rate needs an earlier timestamp, time moving forward and counters that did not
        // decrease. The first sample after a reset therefore reports readingAvailable false with
        // zero rates.
        val delta = previousNs > 0L && dt > 0L && rx >= previousRx && tx >= previousTx

        /* Счетчики уменьшились: пики и стабильный уровень сбрасываются,
         * а текущий образец не засчитывается как поток. */
        if (rx < previousRx || tx < previousTx) {
            peak = 0L
            lastStable = 0L
            windowPeak = 0.0
        }
        val seconds = dt / 1_000_000_000.0
        val rxRaw = if (delta) (rx - previousRx) / seconds else 0.0
        val txRaw = if (delta) (tx - previousTx) / seconds else 0.0
        rxSmoothed = smooth(rxSmoothed, rxRaw)
        txSmoothed = smooth(txSmoothed, txRaw)
        val current = maxOf(rxRaw, txRaw)
        if (current > 0.0) {
            val rateFloor = maxOf(rxSmoothed, txSmoothed).toLong()
            lastStable = maxOf(lastStable, rateFloor)
        }
        peak = maxOf(peak, current.toLong())
        // The window peak fades with a 30-second time constant, so the scale can shrink after a
        // burst.
        val decay = Math.exp(-(if (seconds < 0.0) 0.0 else seconds) / 30.0)
        windowPeak = maxOf(current, windowPeak * decay)
        var scale = 1_000_000L / 8
        // The scale doubles from 1 Mbit/s until it is at least 15% above the window peak. For
        // example, a 200000 B/s peak needs 230000, which gives 250000.
        while (scale < windowPeak * 1.15 && scale < Long.MAX_VALUE / 2) {
            scale *= 2
        }

        previousRx = rx
        previousTx = tx
        previousNs = nowNs
        return TrafficMetrics(
            rxBytes = rx,
            txBytes = tx,
            rxBytesPerSecond = rxSmoothed.toLong(),
            txBytesPerSecond = txSmoothed.toLong(),
            peakRxBytesPerSecond = peak,
            lastStableRxBytesPerSecond = lastStable,
            scaleBytesPerSecond = scale,
            sampledAtNs = nowNs,
            readingAvailable = delta,
        )
    }

}
