package ru.welbezo.app.vpn;

/**
 * Срабатываем только по drop-bombardment + нет прогресса ACK.
 */
public final class WsStallPolicy {
    /**
     * Single shared instance; the constructor is private and the policy keeps no state.
     */
    public static final WsStallPolicy INSTANCE = new WsStallPolicy();

    /** Минимальное время с открытия WS до переподключения. */
    public static final long STALL_BEFORE_RECONNECT_MS = 8_000L;

    /** Первые секунды после открытия WS заморозкой не считаем. */
    public static final long GRACE_AFTER_OPEN_MS = 8_000L;

    public static final int MIN_UNACKED_SENDS = 8;

    /** Локальная очередь переполнена хотя бы на столько дропов после старта. */
    public static final int MIN_QUEUE_DROPS = 8;

    private WsStallPolicy() {
    }

    /**
     * @param queueDrops  счётчик дропов очереди сейчас
     * @param unackedSends кадры ушли вверх, ACK ещё нет
     * @param maxAckedTxSeq уже подтверждённый пакет
     * @param baselineDrops счётчик на момент старта измерения
     * @param elapsedMs с момента открытия WS
     */
    public boolean isFrozen(
            int queueDrops,
            int unackedSends,
            int maxAckedTxSeq,
            int baselineDrops,
            long elapsedMs
    ) {
        // During the first 8 s after open nothing counts as frozen, whatever the counters say.
        if (elapsedMs < GRACE_AFTER_OPEN_MS) return false;
        // Drops are counted against the baseline. With baseline 3, at least 11 drops are needed
        // now.
        boolean bombardment = queueDrops >= baselineDrops + MIN_QUEUE_DROPS;
        boolean ackStarved = unackedSends == maxAckedTxSeq;
        // Both conditions must hold, so drops alone never report a freeze.
        return bombardment && ackStarved;
    }

    /** Порог насыщения очереди отправки. */
    public boolean queueSaturated(int queued) {
        // Saturated from 24 queued frames upward; 23 is not saturated.
        return queued >= 24;
    }

    public boolean shouldReconnect(boolean wsOpen, long elapsedSinceOpenMs) {
        // Reconnect only while the socket is open and at least 8 s after it opened.
        return wsOpen && elapsedSinceOpenMs >= STALL_BEFORE_RECONNECT_MS;
    }
}
