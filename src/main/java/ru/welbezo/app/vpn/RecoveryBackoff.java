package ru.welbezo.app.vpn;

/**
 * Retry policy for recovering an unhealthy tunnel: a retry fires only once the
 * tunnel has stayed unhealthy for a while, and retries are spaced with a capped
 * exponential backoff.
 */
public final class RecoveryBackoff {
    private Long unhealthySince;
    private long retryAt;
    private int failures;

    /** Returns true when a recovery reconnect should fire for this tick. */
    public final boolean shouldRetry(long nowMs, boolean canRetry,
                               boolean healthy, boolean fastRetry) {
        if (healthy) {
            reset();
            return false;
        }
        if (!canRetry) {
            // Unhealthy time keeps accruing while retries are blocked, so a retry can fire on the
            // first tick they are allowed.
            if (unhealthySince == null) {
                unhealthySince = nowMs;
            }
            return false;
        }
        Long since = unhealthySince;
        if (since == null) {
            unhealthySince = nowMs;
            since = nowMs;
        }
        // Fires only after the backoff has elapsed and the tunnel has been unhealthy for 800 ms in
        // fast mode, otherwise 1000 ms.
        return nowMs >= retryAt && nowMs - since >= (fastRetry ? 800L : 1000L);
    }

    /** Records a recovery attempt: success clears the backoff, failure advances it. */
    public final void attempted(long nowMs, boolean succeeded) {
        if (succeeded) {
            reset();
            return;
        }
        // Uses the count from before this failure, giving delays of 300, 600, 1200 and then 2000
        // ms. Capping failures at 4 keeps the shift small.
        retryAt = nowMs + Math.min(2000L, 300L * (1L << Math.min(failures, 4)));
        failures = Math.min(failures + 1, 4);
    }

    public final void reset() {
        unhealthySince = null;
        retryAt = 0L;
        failures = 0;
    }
}
