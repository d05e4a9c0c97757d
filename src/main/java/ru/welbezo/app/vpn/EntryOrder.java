package ru.welbezo.app.vpn;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Order in which the VPN entry hosts are tried. The last host that carried
 * traffic is preferred, then the static entry addresses.
 */
public final class EntryOrder {
    private EntryOrder() {}

    /** Primary entry address. */
    public static final String ENTRY_A = System.getProperty("welbezo.ws.entry", "203.0.113.10");
    /** Optional second entry address. Empty keeps it disabled. */
    public static final String ENTRY_B = "";
    /** Origin address, excluded from the tunnel. */
    public static final String ORIGIN = "203.0.113.30";

    /**
     * "" means none. Volatile because attempts and readers can run on different threads.
     */
    static volatile String lastGood = "";
    static volatile String openingUrl = "";

    /** Forget the remembered and pending entry hosts. */
    public static void reset() { lastGood = ""; openingUrl = ""; }

    /** The host that most recently carried the tunnel, or "" if none stuck yet. */
    public static String lastGoodHost() { return lastGood; }

    /** Resolution order: last-good host first, then static entries. */
    public static List<String> hosts() {
        List<String> out = new ArrayList<>(2);
        if (lastGood != null && lastGood.length() > 0 && isEntry(lastGood)) {
            out.add(lastGood);
        }
        if (!out.contains(ENTRY_A)) out.add(ENTRY_A);
        if (ENTRY_B.length() > 0 && !out.contains(ENTRY_B)) out.add(ENTRY_B);
        return out;
    }

    /** wss://host/awg-ws for every entry, in resolution order. */
    public static List<String> wsUrls() {
        List<String> out = new ArrayList<>(2);
        for (String host : hosts()) out.add("wss://" + host + "/awg-ws");
        return out;
    }

    /** Entry IPv4 literals, in resolution order. */
    public static List<String> ipv4List() {
        // All entries are IPv4 literals, so the host list already is the literal list.
        return hosts();
    }

    /** CIDRs to exclude from the tunnel. */
    public static List<String> holeCidrs() {
        // The origin comes first. Unlike hosts(), this list does not depend on the remembered
        // host.
        List<String> out = new ArrayList<>(4);
        out.add(ORIGIN + "/32");
        out.add(ENTRY_A + "/32");
        if (ENTRY_B.length() > 0) out.add(ENTRY_B + "/32");
        return out;
    }

    /** Resolved API addresses, in order; unresolvable entries are skipped. */
    public static List<InetAddress> apiAddresses() {
        List<InetAddress> out = new ArrayList<>();
        for (String host : hosts()) {
            // For an IPv4 literal, getByName parses the text without a DNS lookup.
            try { out.add(InetAddress.getByName(host)); } catch (UnknownHostException ignored) {}
        }
        return out;
    }

    /** Record the host an attempt is currently aimed at. */
    public static void opening(String url) { openingUrl = url == null ? "" : url; }

    /** Remember the host of the current attempt. */
    public static void rememberOpening() { remember(openingUrl); }

    /** Store a host that carried live tunnel traffic; it leads the next resolution. */
    public static void remember(String host) {
        // A URL is reduced to its host first. Hosts that are not entry addresses are never stored.
        String h = hostOf(host);
        if (isEntry(h)) lastGood = h;
    }

    static boolean isEntry(String host) {
        return ENTRY_A.equals(host) || (ENTRY_B.length() > 0 && ENTRY_B.equals(host));
    }

    /** Strip scheme, path, and port off a URL/host string, leaving the bare host. */
    static String hostOf(String urlOrHost) {
        if (urlOrHost == null || urlOrHost.length() == 0) return "";
        String s = urlOrHost;
        int scheme = s.indexOf("://");
        if (scheme >= 0) s = s.substring(scheme + 3);
        int path = s.indexOf('/');
        if (path >= 0) s = s.substring(0, path);
        int port = s.indexOf(':');
        if (port >= 0) s = s.substring(0, port);
        return s;
    }

    /** Returns an immutable empty list. */
    public static List<String> empty() { return Collections.emptyList(); }
}
