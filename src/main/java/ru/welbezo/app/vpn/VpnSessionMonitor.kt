/*
 * Keeps one observable VPN session snapshot for the UI and drives connect, disconnect and
 * permission-denied transitions against VpnRuntime and VpnConnector. After start runs once, two
 * loops run on the IO scope: a 250 ms poll that derives UI state, traffic and the connection
 * clock, and a one-second loop that measures link capacity. Every user action bumps an epoch
 * counter, and every coroutine writes to the snapshot only while the epoch it captured is still
 * current, so late results from an abandoned attempt are dropped. A mutex serializes the
 * connector's connect and disconnect work so a teardown waits for an in-flight bring-up.
 */
package ru.welbezo.app.vpn

import android.net.Network
import android.os.SystemClock
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import kotlin.coroutines.coroutineContext
import ru.welbezo.app.ApiException
import ru.welbezo.app.BatteryExemption
import ru.welbezo.app.DubnaApp
import ru.welbezo.app.ui.VpnUiState
import ru.welbezo.app.ui.nextVpnUiState

/**
 * Source of truth для VPN UI.
 */
object VpnSessionMonitor {

    /**
     * Makes start idempotent: only the first caller passes the compareAndSet, and later calls
     * return at once.
     */
    private val started = AtomicBoolean(false)
    /**
     * Allows one connect attempt at a time; it is cleared in the launched job's finally block, not
     * when connect returns.
     */
    private val connecting = AtomicBoolean(false)
    private val operations = Mutex()
    /**
     * Each connect, disconnect and permissionDenied increments this. For example, a connect
     * captures 5, the user disconnects and it becomes 6, so the late On result tagged 5 is
     * ignored.
     */
    private val epoch = AtomicLong(0)
    /**
     * SupervisorJob keeps a failure in one child from cancelling the two polling loops or other
     * launched work.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Kept so disconnect can cancel the bring-up coroutine.
     */
    @Volatile
    private var connectJob: Job? = null
    /**
     * Copied into every snapshot the traffic loop publishes.
     */
    @Volatile
    private var node: String = ""

    private val snapshot = MutableStateFlow(VpnSessionSnapshot())
    val state: StateFlow<VpnSessionSnapshot> = snapshot.asStateFlow()

    fun start(app: DubnaApp) {
        if (!started.compareAndSet(false, true)) return
        // Blocks the calling thread until the persisted start time is read, so the restored clock
        // is in place before either loop is launched.
        runBlocking {
            val persisted = app.session.vpnConnectedAtMs()
            VpnRuntime.restoreConnectedAt(persisted)
        }
        scope.launch { collectTraffic(app) }
        scope.launch { measureCapacity(app) }
    }

    fun setNode(label: String) {
        // Truncates to at most 255 characters.
        node = label.take(255)
    }

    fun connect(app: DubnaApp, onSessionExpired: () -> Unit = {}) {
        // Runs before the busy check, so every tap asks, even while a connect is already running.
        BatteryExemption.requestOnce(app)
        if (!connecting.compareAndSet(false, true)) return
        val myEpoch = epoch.incrementAndGet()
        VpnRuntime.wantTunnel()
        VpnRuntime.beginBringUp()
        // Publishes Connecting at once and clears capacity and any old failure before the
        // background work starts.
        snapshot.value = snapshot.value.copy(
            state = VpnUiState.Connecting,
            capacityBytesPerSecond = 0L,
            capacityMeasuring = false,
            failure = ConnectFailReason.None,
            httpStatus = null,
        )
        connectJob =
            scope.launch {
                try {
                    operations.withLock {
                        // A disconnect that ran while this job waited for the lock has already
                        // moved the epoch, so the connection is skipped.
                        if (myEpoch != epoch.get()) return@withLock
                        // Progress states from the connector are applied only while the epoch is
                        // unchanged, and the session-expired callback is posted to the main
                        // thread.
                        val ok =
                            VpnConnector.connect(
                                app,
                                app,
                                { uiState ->
                                    snapshot.update { cur ->
                                        if (myEpoch == epoch.get()) cur.copy(state = uiState) else cur
                                    }
                                },
                                onSessionExpired = {
                                    scope.launch(Dispatchers.Main) { onSessionExpired() }
                                },
                            )
                        // On a false result the snapshot is left alone, and the traffic loop
                        // derives the state from the connector's recorded failure.
                        if (ok) {
                            snapshot.update { cur ->
                                if (myEpoch == epoch.get()) {
                                    cur.copy(
                                        state = VpnUiState.On,
                                        connectedAtMs = VpnRuntime.connectedAtMs,
                                        elapsedSeconds = VpnRuntime.connectedDurationSeconds(),
                                    )
                                } else {
                                    cur
                                }
                            }
                        }
                    }
                } catch (e: Exception) {
                    // Cancellation from disconnect is rethrown so the job actually stops, and the
                    // finally block still runs.
                    if (e is CancellationException) throw e
                    if (myEpoch == epoch.get()) {
                        snapshot.update { cur ->
                            cur.copy(
                                state = VpnUiState.Error,
                                failure = mapConnectException(e),
                                httpStatus = (e as? ApiException)?.code,
                            )
                        }
                    }
                } finally {
                    // Bring-up is ended only for the current epoch, so a newer attempt's bring-up
                    // flag is not cleared by this stale job.
                    if (myEpoch == epoch.get()) {
                        VpnRuntime.endBringUp()
                    }
                    // Reset whatever the epoch is, so the next connect call is never locked out.
                    connecting.set(false)
                }
            }
    }

    fun disconnect(app: DubnaApp) {
        // Bumped first so that any write still pending from a running connect job is discarded.
        epoch.incrementAndGet()
        VpnRuntime.markUserDisconnect()
        connectJob?.cancel()
        connectJob = null
        VpnConnector.onUserDisconnect()
        VpnConnector.clearFail()
        VpnMobility.stop()
        // Resets the UI to a default snapshot immediately, without waiting for the tunnel teardown
        // below.
        snapshot.value = VpnSessionSnapshot()
        persistClock(app)
        scope.launch {
            // Taken under the same mutex as connect, so teardown cannot interleave with a bring-up
            // still in its critical section.
            operations.withLock { VpnConnector.disconnect(app) }
        }
    }

    fun permissionDenied() {
        epoch.incrementAndGet()
        VpnRuntime.markUserDisconnect()
        VpnRuntime.endBringUp()
        VpnConnector.onUserDisconnect()
        // Recorded in the connector so the polling loop's nextVpnUiState keeps showing the
        // permission error instead of overwriting it.
        VpnConnector.noteFail(ConnectFailReason.VpnPermission)
        snapshot.value = snapshot.value.copy(
            state = VpnUiState.Error,
            failure = ConnectFailReason.VpnPermission,
            httpStatus = null,
        )
    }

    private suspend fun collectTraffic(app: DubnaApp) {
        var trafficEstimator = TrafficRateEstimator()
        // Set once the tunnel has been seen up; cleared when the estimator is replaced.
        var sawConnected = false
        while (coroutineContext.isActive) {
            // Captured per iteration, and the final update at the end of the iteration is skipped
            // if the epoch or the tunnel generation changed in between.
            val snapshotEpoch = epoch.get()
            runCatching {
                val tunnelLooksOn = VpnRuntime.looksConnected(app)
                if (tunnelLooksOn) {
                    VpnRuntime.noteTunnelAlive()
                    // A zero start time means no clock is known, so the freshly marked time is
                    // persisted only on that transition and not on every poll.
                    val wasColdStart = VpnRuntime.connectedAtMs == 0L
                    VpnRuntime.markConnected()
                    if (wasColdStart) persistClock(app)
                    sawConnected = true
                } else if (!VpnRuntime.bringingUp && !VpnRuntime.migrating && !VpnRuntime.desiredTunnel &&
                    VpnRuntime.connectedAtMs != 0L
                ) {
                    // The clock is cleared only when nothing wants the tunnel and no bring-up or
                    // migration is in progress.
                    VpnRuntime.clearConnectedAt()
                    persistClock(app)
                }
                // An unexpected drop is a tunnel that is wanted but down with no transition
                // running. It is classified as Dropped or Offline by the underlay, and only when
                // no failure is recorded yet, so an earlier specific reason is kept.
                if (!tunnelLooksOn && !VpnRuntime.bringingUp && !VpnRuntime.migrating && VpnRuntime.desiredTunnel) {
                    if (VpnConnector.lastFail == ConnectFailReason.None) {
                        VpnConnector.noteFail(
                            if (hasInternetUnderlay(app)) ConnectFailReason.Dropped else ConnectFailReason.Offline,
                        )
                    }
                }
                val uiState =
                    nextVpnUiState(
                        tunnelUp = tunnelLooksOn,
                        bringingUp = VpnRuntime.bringingUp,
                        pending = VpnRuntime.migrating,
                        connectStarted = VpnRuntime.desiredTunnel,
                        lastFail = VpnConnector.lastFail,
                        previous = snapshot.value.state,
                    )

                // After a session ends, a fresh estimator keeps rates from the old tunnel out of
                // the next one.
                if (!VpnRuntime.desiredTunnel && !VpnRuntime.bringingUp && sawConnected) {
                    trafficEstimator = TrafficRateEstimator()
                    sawConnected = false
                }

                val tunnelGen = WireGuardManager.generation
                val resetEstimator = trafficEstimator.resetForSession(snapshotEpoch, tunnelGen)
                val sample = WireGuardManager.trafficCounters(app)
                // When the estimator reports a reset for this epoch and generation, metrics
                // restart from empty instead of from the last published traffic.
                val base = if (resetEstimator) TrafficMetrics() else snapshot.value.traffic
                val traffic =
                    nextTrafficMetrics(
                        previous = base,
                        sample = sample,
                        alive = VpnRuntime.desiredTunnel,
                        estimator = trafficEstimator,
                        sampledAtNs = SystemClock.elapsedRealtimeNanos(),
                    )

                // Capacity survives only while the state is On; in any other state it is zeroed
                // and not marked as measuring.
                snapshot.update { cur ->
                    if (snapshotEpoch != epoch.get() || tunnelGen != WireGuardManager.generation) {
                        cur
                    } else {
                        cur.copy(
                            state = uiState,
                            traffic = traffic,
                            connectedAtMs = VpnRuntime.connectedAtMs,
                            elapsedSeconds = VpnRuntime.connectedDurationSeconds(),
                            migrating = VpnRuntime.migrating,
                            node = node,
                            capacityBytesPerSecond = if (uiState == VpnUiState.On) cur.capacityBytesPerSecond else 0L,
                            capacityMeasuring = uiState == VpnUiState.On && cur.capacityMeasuring,
                            failure = VpnConnector.lastFail,
                            httpStatus = VpnConnector.lastHttpStatus,
                        )
                    }
                }
            }.onFailure { e ->
                if (e is CancellationException) throw e
                // Any other failure shows Connecting during a bring-up and Error otherwise, and
                // the loop keeps polling after the delay.
                snapshot.value = snapshot.value.copy(
                    state =
                        if (VpnRuntime.bringingUp) {
                            VpnUiState.Connecting
                        } else {
                            VpnUiState.Error
                        },
                    failure = mapConnectException(e),
                    httpStatus = null,
                )
            }
            delay(TRAFFIC_POLL_MS)
        }
    }

    /**
     * Measures at most once per key of epoch, tunnel generation and underlying network. For
     * example, a switch from Wi-Fi to mobile changes the Network in the key and triggers one new
     * measurement, while an unchanged key republishes the cached value.
     */
    private suspend fun measureCapacity(app: DubnaApp) {
        var lastKey: Triple<Long, Long, Network?>? = null
        var lastCapacity = 0L
        while (coroutineContext.isActive) {
            delay(1000L)
            if (snapshot.value.state == VpnUiState.On && !VpnRuntime.bringingUp && !VpnRuntime.migrating) {
                val key = Triple(epoch.get(), WireGuardManager.generation, findUnderlyingNetwork(app))

                // The measurement still belongs to the same tunnel session and the UI still shows it as on.
                fun valid(): Boolean =
                    key == Triple(epoch.get(), WireGuardManager.generation, findUnderlyingNetwork(app)) &&
                        snapshot.value.state == VpnUiState.On &&
                        VpnRuntime.desiredTunnel && !VpnRuntime.bringingUp && !VpnRuntime.migrating

                if (lastKey == key) {
                    snapshot.update { cur ->
                        if (valid()) {
                            cur.copy(capacityBytesPerSecond = lastCapacity, capacityMeasuring = false)
                        } else {
                            cur
                        }
                    }
                } else {
                    lastCapacity = 0L
                    snapshot.update { cur ->
                        if (valid()) cur.copy(capacityBytesPerSecond = 0L, capacityMeasuring = true) else cur
                    }
                    // A failed measurement counts as 0.
                    val measured = runCatching { VpnCapacity.measure(app, ::valid) }.getOrDefault(0L)
                    // The result is cached only if still valid, but lastKey is recorded anyway, so
                    // the same key is not measured again and its cached value stays 0.
                    if (valid()) lastCapacity = measured
                    snapshot.update { cur ->
                        if (valid()) cur.copy(capacityBytesPerSecond = measured, capacityMeasuring = false) else cur
                    }
                    lastKey = key
                }
            }
        }
    }

    /**
     * Reads the start time now and writes it asynchronously, so later changes to the clock do not
     * alter this write.
     */
    private fun persistClock(app: DubnaApp) {
        val ms = VpnRuntime.connectedAtMs
        scope.launch { app.session.setVpnConnectedAtMs(ms) }
    }

    /**
     * Four traffic polls per second.
     */
    private const val TRAFFIC_POLL_MS = 250L
}
