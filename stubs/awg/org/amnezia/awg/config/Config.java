// Stand-in for the AmneziaWG library's Config (the library is not available here): one interface
// and its peers, as the tunnel device takes them.
package org.amnezia.awg.config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Config {
    private final Interface iface;
    private final List<Peer> peers;

    private Config(Builder b) {
        iface = b.iface;
        peers = Collections.unmodifiableList(new ArrayList<>(b.peers));
    }

    public Interface getInterface() {
        return iface;
    }

    public List<Peer> getPeers() {
        return peers;
    }

    public static final class Builder {
        private Interface iface;
        private final List<Peer> peers = new ArrayList<>();

        public Builder setInterface(Interface iface) {
            this.iface = iface;
            return this;
        }

        public Builder addPeer(Peer peer) {
            peers.add(peer);
            return this;
        }

        public Config build() throws BadConfigException {
            if (iface == null) throw new BadConfigException("config has no interface");
            return new Config(this);
        }
    }
}
