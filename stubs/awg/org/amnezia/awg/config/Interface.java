// Stand-in for the AmneziaWG library's Interface (the library is not available here): the local
// side of a tunnel (key pair, addresses, DNS, MTU, excluded apps, AmneziaWG junk/header values).
package org.amnezia.awg.config;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import org.amnezia.awg.crypto.KeyPair;

public final class Interface {
    private final KeyPair keyPair;
    private final List<InetNetwork> addresses;
    private final List<InetAddress> dnsServers;
    private final Set<String> excludedApplications;
    private final int mtu;

    private Interface(Builder b) {
        keyPair = b.keyPair;
        addresses = Collections.unmodifiableList(new ArrayList<>(b.addresses));
        dnsServers = Collections.unmodifiableList(new ArrayList<>(b.dnsServers));
        excludedApplications = Collections.unmodifiableSet(new LinkedHashSet<>(b.excludedApplications));
        mtu = b.mtu;
    }

    public KeyPair getKeyPair() {
        return keyPair;
    }

    public List<InetNetwork> getAddresses() {
        return addresses;
    }

    public List<InetAddress> getDnsServers() {
        return dnsServers;
    }

    public Set<String> getExcludedApplications() {
        return excludedApplications;
    }

    public int getMtu() {
        return mtu;
    }

    public static final class Builder {
        private KeyPair keyPair;
        private final List<InetNetwork> addresses = new ArrayList<>();
        private final List<InetAddress> dnsServers = new ArrayList<>();
        private final Set<String> excludedApplications = new LinkedHashSet<>();
        private int mtu;
        /**
         * The junk and magic-header values are only held by the Builder and dropped at build,
         * while the AmneziaWG library's Interface keeps them with getters.
         */
        private int junkPacketCount;
        private int junkPacketMinSize;
        private int junkPacketMaxSize;
        private int initPacketJunkSize;
        private int responsePacketJunkSize;
        private long initPacketMagicHeader;
        private long responsePacketMagicHeader;
        private long underloadPacketMagicHeader;
        private long transportPacketMagicHeader;

        public Builder setKeyPair(KeyPair keyPair) {
            this.keyPair = keyPair;
            return this;
        }

        public Builder setMtu(int mtu) {
            this.mtu = mtu;
            return this;
        }

        public Builder addAddress(InetNetwork address) {
            addresses.add(address);
            return this;
        }

        public Builder addDnsServer(InetAddress dnsServer) {
            dnsServers.add(dnsServer);
            return this;
        }

        public Builder excludeApplication(String application) {
            excludedApplications.add(application);
            return this;
        }

        public Builder setJunkPacketCount(int v) {
            junkPacketCount = v;
            return this;
        }

        public Builder setJunkPacketMinSize(int v) {
            junkPacketMinSize = v;
            return this;
        }

        public Builder setJunkPacketMaxSize(int v) {
            junkPacketMaxSize = v;
            return this;
        }

        public Builder setInitPacketJunkSize(int v) {
            initPacketJunkSize = v;
            return this;
        }

        public Builder setResponsePacketJunkSize(int v) {
            responsePacketJunkSize = v;
            return this;
        }

        public Builder setInitPacketMagicHeader(long v) {
            initPacketMagicHeader = v;
            return this;
        }

        public Builder setResponsePacketMagicHeader(long v) {
            responsePacketMagicHeader = v;
            return this;
        }

        public Builder setUnderloadPacketMagicHeader(long v) {
            underloadPacketMagicHeader = v;
            return this;
        }

        public Builder setTransportPacketMagicHeader(long v) {
            transportPacketMagicHeader = v;
            return this;
        }

        public Interface build() throws BadConfigException {
            if (keyPair == null) throw new BadConfigException("interface has no private key");
            if (mtu < 0) throw new BadConfigException("negative MTU");
            return new Interface(this);
        }
    }
}
