// Stand-in for the AmneziaWG library's ParseException (the library is not available here):
// thrown when an address, network or endpoint string does not parse.
package org.amnezia.awg.config;

public class ParseException extends Exception {
    private final String text;

    public ParseException(String text, String message) {
        super(message + ": \"" + text + "\"");
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
