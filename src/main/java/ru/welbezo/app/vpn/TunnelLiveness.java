package ru.welbezo.app.vpn;

/**
 * Tracks whether the tunnel's received-byte counter keeps advancing.
 */
public final class TunnelLiveness {
    private TunnelLiveness() {}

    private static long lastRx = -1;

    /** True if rx bytes increased since the previous call; also records the new watermark. */
    public static synchronized boolean advanced(long rxBytes) {
        // The first call after reset() only sets the baseline and returns false. A counter that
        // went down also returns false and becomes the new baseline.
        boolean advanced = lastRx >= 0 && rxBytes > lastRx;
        lastRx = rxBytes;
        return advanced;
    }

    /** Forget the watermark so the next read establishes a fresh baseline. */
    public static synchronized void reset() { lastRx = -1; }

    /** Interval between liveness probes. */
    public static final long PROBE_INTERVAL_MS = 1000;

    public static final long FRESH_MS = 45_000;

    /** Grace after a network switch. */
    public static final long NETWORK_SWITCH_GRACE_MS = 800;
}
