// Stand-in for the AmneziaWG library's Statistics (the library is not available here): per-peer
// handshake time and byte counters of a tunnel, with their totals.
package org.amnezia.awg.backend;

import java.util.LinkedHashMap;
import java.util.Map;
import org.amnezia.awg.crypto.Key;

public class Statistics {
    public static final class PeerStats {
        private final long rxBytes;
        private final long txBytes;
        private final long latestHandshakeEpochMillis;

        PeerStats(long rxBytes, long txBytes, long latestHandshakeEpochMillis) {
            this.rxBytes = rxBytes;
            this.txBytes = txBytes;
            this.latestHandshakeEpochMillis = latestHandshakeEpochMillis;
        }

        public long rxBytes() {
            return rxBytes;
        }

        public long txBytes() {
            return txBytes;
        }

        public long latestHandshakeEpochMillis() {
            return latestHandshakeEpochMillis;
        }
    }

    private final Map<Key, PeerStats> stats = new LinkedHashMap<>();

    void add(Key key, long rx, long tx, long latestHandshakeEpochMillis) {
        stats.put(key, new PeerStats(rx, tx, latestHandshakeEpochMillis));
    }

    public Key[] peers() {
        return stats.keySet().toArray(new Key[0]);
    }

    public PeerStats peer(Key key) {
        return stats.get(key);
    }

    public long totalRx() {
        long sum = 0;
        for (PeerStats s : stats.values()) sum += s.rxBytes;
        return sum;
    }

    public long totalTx() {
        long sum = 0;
        for (PeerStats s : stats.values()) sum += s.txBytes;
        return sum;
    }
}
