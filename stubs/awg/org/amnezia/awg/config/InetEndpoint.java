// Stand-in for the AmneziaWG library's InetEndpoint (the library is not available here): a host
// (name, IPv4 or [IPv6]) and a UDP port, parsed from "host:port".
package org.amnezia.awg.config;

/**
 * Unlike the library's InetEndpoint, this stub cannot resolve the host through DNS and has no
 * equals or hashCode, so two endpoints are equal only when they are the same object.
 */
public final class InetEndpoint {
    private final String host;
    private final int port;

    private InetEndpoint(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public static InetEndpoint parse(String endpoint) throws ParseException {
        if (endpoint == null) throw new ParseException("null", "no endpoint");
        String s = endpoint.trim();
        String host;
        String port;
        if (s.startsWith("[")) {
            int close = s.indexOf(']');
            if (close < 0 || close + 1 >= s.length() || s.charAt(close + 1) != ':') {
                throw new ParseException(endpoint, "bad [IPv6]:port endpoint");
            }
            host = s.substring(1, close);
            InetNetwork.parseAddress(host);
            port = s.substring(close + 2);
        } else {
            int colon = s.lastIndexOf(':');
            if (colon <= 0 || s.indexOf(':') != colon) throw new ParseException(endpoint, "endpoint is not host:port");
            host = s.substring(0, colon);
            port = s.substring(colon + 1);
        }
        int p;
        try {
            p = Integer.parseInt(port);
        } catch (NumberFormatException e) {
            throw new ParseException(endpoint, "bad port");
        }
        if (p < 0 || p > 65535) throw new ParseException(endpoint, "port out of range");
        return new InetEndpoint(host, p);
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    @Override
    public String toString() {
        return (host.indexOf(':') >= 0 ? "[" + host + "]" : host) + ":" + port;
    }
}
