package ru.welbezo.app.vpn;

import kotlin.ranges.RangesKt;

public final class VpnRuntimeKt {
	/**
	 * For example, now 50_000 with age 3_000 gives 47_000.
	 */
	public static final long restoredElapsedRealtime(long nowElapsedRealtime, long runningSnapshotResumeAgeMs) {
		// Moves "now" back by the age, with a negative age counted as zero.
		return nowElapsedRealtime - RangesKt.coerceAtLeast(runningSnapshotResumeAgeMs, 0L);
	}
}
