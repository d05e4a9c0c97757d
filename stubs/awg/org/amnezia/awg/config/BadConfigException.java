// Stand-in for the AmneziaWG library's BadConfigException (the library is not available here):
// thrown when a config, interface or peer is incomplete or holds a bad value.
package org.amnezia.awg.config;

public class BadConfigException extends Exception {
    public BadConfigException(String message) {
        super(message);
    }

    public BadConfigException(String message, Throwable cause) {
        super(message, cause);
    }
}
