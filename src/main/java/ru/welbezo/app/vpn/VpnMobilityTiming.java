/*
 * Millisecond delays shared by the code that handles cellular and Wi-Fi readiness and switches
 * between them.
 */
package ru.welbezo.app.vpn;

/** Shared timing constants for mobility readiness. */
public final class VpnMobilityTiming {
	public static final long COLD_CELL_READY_MS = 2_000;
	public static final long CELL_READY_MS = 8_000;
	public static final long WIFI_TO_CELL_MS = 1_000;
	public static final long CELL_TO_WIFI_MS = 800;

	private VpnMobilityTiming() {}

	public static final VpnMobilityTiming INSTANCE = new VpnMobilityTiming();
}
