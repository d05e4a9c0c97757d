// Stand-in for the AmneziaWG library's NoopTunnelActionHandler (the library is not available
// here): a TunnelActionHandler that does nothing.
package org.amnezia.awg.backend;

public class NoopTunnelActionHandler implements TunnelActionHandler {
    public NoopTunnelActionHandler() {
    }
}
