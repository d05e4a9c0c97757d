package ru.welbezo.app.vpn

import android.os.SystemClock
import android.util.Log

/**
 * Stopwatch that logs the elapsed time of each stage once per run (logcat tag [TAG]).
 * Thread-safe; reset via [begin].
 */
object ConnectionTrace {
    private const val TAG = "DubnaTiming"

    private var run = 0L
    private var startedNs = 0L
    private val recorded = mutableSetOf<String>()

    @Synchronized
    fun begin() {
        run++
        startedNs = SystemClock.elapsedRealtimeNanos()
        recorded.clear()
        mark("T0_tap")
    }

    @Synchronized
    fun mark(stage: String) {
        // Marks before the first begin() are dropped because startedNs is still 0. Each stage is
        // logged at most once per run.
        if (startedNs == 0L || !recorded.add(stage)) return
        // For example, 1_500_000_000 ns logs elapsedMs=1500.
        val ms = (SystemClock.elapsedRealtimeNanos() - startedNs) / 1_000_000L
        Log.i(TAG, "run=$run stage=$stage elapsedMs=$ms")
    }
}
