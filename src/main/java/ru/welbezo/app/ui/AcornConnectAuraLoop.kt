/*
 * Runs a per-frame loop that publishes elapsed seconds since phaseAt and passes them, with the
 * linger time since lingerAt, to sampleAcornAura. Each result goes to motion. When not live it
 * zeroes the elapsed time and returns at once; otherwise it loops until the calling coroutine is
 * cancelled.
 */
package ru.welbezo.app.ui

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.withFrameNanos
import kotlinx.coroutines.CoroutineScope

internal class AcornConnectAuraLoop(
    private val live: Boolean,
    private val elapsedSec: MutableFloatState,
    private val state: VpnUiState,
    private val phaseAt: MutableState<Long>,
    private val linger: MutableState<Boolean>,
    private val lingerAt: MutableState<Long>,
    private val motion: MutableState<AuraMotion>,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        if (!live) {
            elapsedSec.floatValue = 0f
            return
        }
        while (true) {
            withFrameNanos { nanos ->
                elapsedSec.floatValue = (nanos - phaseAt.value) / 1e9f
                // Linger time is zero when lingering is off or lingerAt is still 0.
                val lingerSec = if (!linger.value || lingerAt.value == 0L) 0f
                else (nanos - lingerAt.value) / 1e9f
                val sampled = sampleAcornAura(state, elapsedSec.floatValue, linger.value, lingerSec)
                if (sampled != motion.value) motion.value = sampled
            }
        }
    }
}
