/*
 * Keeps billing traffic in sync with the server while the screen is at least STARTED. The returned
 * State starts from the process-wide cache. Each successful fetch writes the state and the cache,
 * then shows or cancels traffic alerts. Between fetches the loop waits eight one-second ticks and
 * clears everything once the current traffic reports inactive. A failed fetch clears the same
 * places, and a session-expired error invokes the latest callback and ends the run until the
 * lifecycle starts again.
 */
package ru.welbezo.app.ui

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import ru.welbezo.app.DubnaApp
import ru.welbezo.app.isSessionExpiredError

@Composable
fun rememberBillingTraffic(onSessionExpired: () -> Unit): State<BillingTraffic?> {
    val context: Context = LocalContext.current
    val application = context.applicationContext as DubnaApp
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    // The long-lived effect reads the newest callback through this holder, so a new lambda from
    // the caller does not restart polling.
    val sessionExpired = rememberUpdatedState(onSessionExpired)
    val traffic = remember { mutableStateOf(BillingTrafficCache.INSTANCE.latest) }
    LaunchedEffect(application, lifecycle) {
        lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
            while (isActive) {
                // Taking the generation before the request lets a response that arrives after the
                // generation changes be dropped instead of written.
                val generation = application.session.sessionGeneration.get()
                try {
                    val parsed = parseBillingTraffic(application.api.billingTraffic())
                    // Returning ends only this STARTED run; repeatOnLifecycle runs the block again
                    // on the next start.
                    if (generation != application.session.sessionGeneration.get()) return@repeatOnLifecycle
                    traffic.value = parsed
                    BillingTrafficCache.INSTANCE.latest = parsed
                    if (parsed == null) {
                        TrafficAlerts.cancel(application)
                    } else {
                        try {
                            TrafficAlerts.show(application, context, parsed, generation)
                        } catch (expected: CancellationException) {
                            throw expected
                        } catch (ignored: Exception) {
                            // A failed alert leaves the freshly loaded traffic in place.
                        }
                    }
                } catch (expected: CancellationException) {
                    // Cancellation is rethrown so the broad Exception catch below never swallows
                    // the lifecycle stopping the loop.
                    throw expected
                } catch (expected: Exception) {
                    traffic.value = null
                    BillingTrafficCache.INSTANCE.latest = null
                    TrafficAlerts.cancel(application)
                    // Other errors fall through to the wait and retry on the next cycle.
                    if (expected.isSessionExpiredError()) {
                        sessionExpired.value.invoke()
                        return@repeatOnLifecycle
                    }
                }
                // With eight one-second waits, each fetch comes about 8 s after the last. Traffic
                // that turns inactive 3 s after a fetch is cleared about 3 s later.
                repeat(8) {
                    delay(1_000)
                    if (traffic.value?.active() == false) {
                        traffic.value = null
                        BillingTrafficCache.INSTANCE.latest = null
                        TrafficAlerts.cancel(application)
                    }
                }
            }
        }
    }
    return traffic
}
