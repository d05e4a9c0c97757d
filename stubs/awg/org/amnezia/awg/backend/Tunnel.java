// Stand-in for the AmneziaWG library's Tunnel (the library is not available here): what the app
// hands the backend as a tunnel, told of each state change.
package org.amnezia.awg.backend;

public interface Tunnel {
    enum State {
        DOWN,
        TOGGLE,
        UP
    }

    String getName();

    void onStateChange(State newState);

    default boolean isIpv4ResolutionPreferred() {
        return false;
    }
}
