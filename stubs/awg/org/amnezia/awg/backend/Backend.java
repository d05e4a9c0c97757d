// Stand-in for the AmneziaWG library's Backend (the library is not available here): brings tunnels
// up and down and reports their statistics.
package org.amnezia.awg.backend;

import org.amnezia.awg.config.Config;

public interface Backend {
    Statistics getStatistics(Tunnel tunnel) throws Exception;

    Tunnel.State setState(Tunnel tunnel, Tunnel.State state, Config config) throws Exception;
}
