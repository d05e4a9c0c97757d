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
     * @param sendCount  кадров отправлено в WS сейчас
     * @param recvCount кадров принято из WS сейчас
     * @param lastRecv принято на прошлом такте
     * @param lastSend отправлено на прошлом такте
     * @param elapsedMs с момента открытия WS
     */
    public boolean isFrozen(
            int sendCount,
            int recvCount,
            int lastRecv,
            int lastSend,
            long elapsedMs
    ) {
        // During the first 8 s after open nothing counts as frozen, whatever the counters say.
        if (elapsedMs < GRACE_AFTER_OPEN_MS) return false;
        // Sends are counted against the last tick. With lastSend 3, at least 11 sends are needed
        // now.
        boolean bombardment = sendCount >= lastSend + MIN_UNACKED_SENDS;
        boolean ackStarved = recvCount == lastRecv;
        // Both conditions must hold, so sends alone never report a freeze.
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
