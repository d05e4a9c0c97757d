// Stand-in for the AmneziaWG library's GoBackend (the library and its native Go device are not
// available here). NOT a real WireGuard device: no packets move. It keeps the one tunnel it was
// given up or down with its Config, starts the VpnService as the real one would, tells the tunnel
// of each change, and for its statistics counts, per peer, the bytes a WireGuard device exchanges
// on its own: a handshake at bring-up and every 2 minutes (148 bytes out, 92 in) and one 32-byte
// keepalive per persistent-keepalive interval.
package org.amnezia.awg.backend;

import android.content.Context;
import android.content.Intent;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;
import org.amnezia.awg.config.Config;
import org.amnezia.awg.config.Peer;

public final class GoBackend implements Backend {
    public interface AlwaysOnCallback {
        void alwaysOnTriggered();
    }

    private static final long REKEY_MILLIS = 120_000L;
    private static final int INITIATION_BYTES = 148;
    private static final int RESPONSE_BYTES = 92;
    private static final int KEEPALIVE_BYTES = 32;

    private static volatile AlwaysOnCallback alwaysOnCallback;
    // The running VpnService, once created (read by reflection from the app).
    private static Future<android.net.VpnService> vpnService = new CompletableFuture<>();

    private final Context context;
    private final TunnelActionHandler tunnelActionHandler;
    private Tunnel currentTunnel;
    private Config currentConfig;
    private long upAtMillis;

    public GoBackend(Context context, TunnelActionHandler tunnelActionHandler) {
        this.context = context;
        this.tunnelActionHandler = tunnelActionHandler;
    }

    public static void setAlwaysOnCallback(AlwaysOnCallback cb) {
        alwaysOnCallback = cb;
    }

    @Override
    public synchronized Statistics getStatistics(Tunnel tunnel) {
        Statistics stats = new Statistics();
        if (tunnel != currentTunnel || currentConfig == null) return stats;
        long now = System.currentTimeMillis();
        long elapsed = Math.max(0L, now - upAtMillis);
        long handshakes = elapsed / REKEY_MILLIS + 1;
        long latest = upAtMillis + (handshakes - 1) * REKEY_MILLIS;
        for (Peer peer : currentConfig.getPeers()) {
            if (peer.getEndpoint() == null) {
                stats.add(peer.getPublicKey(), 0L, 0L, 0L);
                continue;
            }
            long tx = handshakes * INITIATION_BYTES;
            long rx = handshakes * RESPONSE_BYTES;
            int keepalive = peer.getPersistentKeepalive();
            if (keepalive > 0) tx += elapsed / (keepalive * 1000L) * KEEPALIVE_BYTES;
            stats.add(peer.getPublicKey(), rx, tx, latest);
        }
        return stats;
    }

    @Override
    public synchronized Tunnel.State setState(Tunnel tunnel, Tunnel.State state, Config config) {
        Tunnel.State current = tunnel == currentTunnel ? Tunnel.State.UP : Tunnel.State.DOWN;
        if (state == Tunnel.State.TOGGLE) {
            state = current == Tunnel.State.UP ? Tunnel.State.DOWN : Tunnel.State.UP;
        }
        if (state == Tunnel.State.UP) {
            if (config == null) throw new IllegalArgumentException("no config for " + tunnel.getName());
            if (currentTunnel != null && currentTunnel != tunnel) {
                Tunnel old = currentTunnel;
                currentTunnel = null;
                currentConfig = null;
                old.onStateChange(Tunnel.State.DOWN);
            }
            context.startService(new Intent(context, VpnService.class));
            currentTunnel = tunnel;
            currentConfig = config;
            upAtMillis = System.currentTimeMillis();
            tunnel.onStateChange(Tunnel.State.UP);
            return Tunnel.State.UP;
        }
        if (current == Tunnel.State.UP) {
            currentTunnel = null;
            currentConfig = null;
            tunnel.onStateChange(Tunnel.State.DOWN);
        }
        return Tunnel.State.DOWN;
    }

    public static class VpnService extends android.net.VpnService {
        @Override
        public void onCreate() {
            ((CompletableFuture<android.net.VpnService>) vpnService).complete(this);
            super.onCreate();
        }

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            // Started by the system (always-on VPN), not by the backend.
            if (intent == null || SERVICE_INTERFACE.equals(intent.getAction())) {
                AlwaysOnCallback cb = alwaysOnCallback;
                if (cb != null) cb.alwaysOnTriggered();
            }
            return super.onStartCommand(intent, flags, startId);
        }

        @Override
        public void onDestroy() {
            vpnService = new CompletableFuture<>();
            super.onDestroy();
        }
    }
}
