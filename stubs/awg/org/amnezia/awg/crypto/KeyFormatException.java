// Stand-in for the AmneziaWG library's KeyFormatException (the library is not available here):
// thrown when a key is not 32 bytes of base64.
package org.amnezia.awg.crypto;

public class KeyFormatException extends Exception {
    public KeyFormatException(String message) {
        super(message);
    }
}
