// Stand-in for the AmneziaWG library's InetNetwork (the library is not available here): an IP
// address with a prefix length, parsed from "addr/len" (no name lookups).
package org.amnezia.awg.config;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.util.regex.Pattern;

/**
 * Unlike the library's InetNetwork, which compares by address and prefix length, this stub
 * overrides neither equals nor hashCode, so equal networks count as distinct in sets and maps.
 */
public final class InetNetwork {
    private static final Pattern V4 = Pattern.compile("(\\d{1,3})\\.(\\d{1,3})\\.(\\d{1,3})\\.(\\d{1,3})");
    private static final Pattern V6 = Pattern.compile("[0-9a-fA-F:.]*:[0-9a-fA-F:.]*");

    private final InetAddress address;
    private final int mask;

    private InetNetwork(InetAddress address, int mask) {
        this.address = address;
        this.mask = mask;
    }

    public static InetNetwork parse(String network) throws ParseException {
        if (network == null) throw new ParseException("null", "no network");
        String s = network.trim();
        int slash = s.indexOf('/');
        String addr = slash < 0 ? s : s.substring(0, slash);
        InetAddress address = parseAddress(addr);
        int max = address instanceof Inet4Address ? 32 : 128;
        int mask = max;
        if (slash >= 0) {
            try {
                mask = Integer.parseInt(s.substring(slash + 1));
            } catch (NumberFormatException e) {
                throw new ParseException(network, "bad prefix length");
            }
            if (mask < 0 || mask > max) throw new ParseException(network, "prefix length out of range");
        }
        return new InetNetwork(address, mask);
    }

    /** A numeric IPv4 or IPv6 literal only; host names are refused. */
    static InetAddress parseAddress(String addr) throws ParseException {
        if (addr.isEmpty()) throw new ParseException(addr, "empty address");
        java.util.regex.Matcher m4 = V4.matcher(addr);
        if (m4.matches()) {
            for (int i = 1; i <= 4; i++) {
                if (Integer.parseInt(m4.group(i)) > 255) throw new ParseException(addr, "bad IPv4 address");
            }
        } else if (!V6.matcher(addr).matches()) {
            throw new ParseException(addr, "not a numeric address");
        }
        try {
            return InetAddress.getByName(addr);
        } catch (Exception e) {
            throw new ParseException(addr, "bad address");
        }
    }

    public InetAddress getAddress() {
        return address;
    }

    public int getMask() {
        return mask;
    }

    @Override
    public String toString() {
        return address.getHostAddress() + "/" + mask;
    }
}
