// Stand-in for the AmneziaWG library's Peer (the library is not available here): the server side
// of a tunnel (public key, endpoint, allowed IPs, keepalive).
package org.amnezia.awg.config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.amnezia.awg.crypto.Key;
import org.amnezia.awg.crypto.KeyFormatException;

public final class Peer {
    private final Key publicKey;
    private final InetEndpoint endpoint;
    private final int persistentKeepalive;
    private final List<InetNetwork> allowedIps;

    private Peer(Builder b) {
        publicKey = b.publicKey;
        endpoint = b.endpoint;
        persistentKeepalive = b.persistentKeepalive;
        allowedIps = Collections.unmodifiableList(new ArrayList<>(b.allowedIps));
    }

    public Key getPublicKey() {
        return publicKey;
    }

    public InetEndpoint getEndpoint() {
        return endpoint;
    }

    public int getPersistentKeepalive() {
        return persistentKeepalive;
    }

    public List<InetNetwork> getAllowedIps() {
        return allowedIps;
    }

    public static final class Builder {
        private Key publicKey;
        private InetEndpoint endpoint;
        private int persistentKeepalive;
        private final List<InetNetwork> allowedIps = new ArrayList<>();

        public Builder parsePublicKey(String publicKey) throws BadConfigException {
            try {
                this.publicKey = Key.fromBase64(publicKey);
            } catch (KeyFormatException e) {
                throw new BadConfigException("bad peer public key", e);
            }
            return this;
        }

        public Builder setEndpoint(InetEndpoint endpoint) {
            this.endpoint = endpoint;
            return this;
        }

        public Builder setPersistentKeepalive(int seconds) {
            this.persistentKeepalive = seconds;
            return this;
        }

        public Builder addAllowedIp(InetNetwork allowedIp) {
            allowedIps.add(allowedIp);
            return this;
        }

        public Peer build() throws BadConfigException {
            if (publicKey == null) throw new BadConfigException("peer has no public key");
            // The range is checked only here at build; the library's setPersistentKeepalive throws
            // at once for a value outside 0..65535.
            if (persistentKeepalive < 0 || persistentKeepalive > 65535) throw new BadConfigException("bad keepalive");
            return new Peer(this);
        }
    }
}
