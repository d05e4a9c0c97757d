// Stand-in for the AmneziaWG library's TunnelActionHandler (the library is not available here):
// the hook the backend is given; the app only passes the no-op one.
package org.amnezia.awg.backend;

public interface TunnelActionHandler {
}
