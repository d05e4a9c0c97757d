package ru.welbezo.app.vpn

import ru.welbezo.app.ui.VpnUiState

/** Immutable snapshot of the current VPN session state. */
data class VpnSessionSnapshot(
    val state: VpnUiState = VpnUiState.Off,
    val traffic: TrafficMetrics = TrafficMetrics(),
    val connectedAtMs: Long = 0L,
    val elapsedSeconds: Long = 0L,
    val migrating: Boolean = false,
    val node: String = "",
    val capacityBytesPerSecond: Long = 0L,
    val capacityMeasuring: Boolean = false,
    val failure: ConnectFailReason = ConnectFailReason.None,
    val httpStatus: Int? = null,
)
