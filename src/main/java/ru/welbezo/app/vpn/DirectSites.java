/*
 * Keeps the set of hosts whose traffic goes around the VPN: two pinned CIDRs, built-in host names,
 * and user-added hosts stored one per line in a text file. That file sits in a directory set
 * through bind or setDirectory. Hosts enter through add, which validates them with problem and
 * normalize, and leave through remove; both rewrite the file under a class-wide lock. cidrs turns
 * the full list into IPv4 /32 strings, taking literals as they are and resolving names through the
 * replaceable lookup. Until a directory is set, the user list reads as empty and writes are
 * dropped.
 */
package ru.welbezo.app.vpn;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * Hosts that bypass the VPN tunnel: built-in names plus a user-managed list
 * stored in the app's files directory.
 */
public final class DirectSites {
    private DirectSites() {}

    /** Pinned CIDRs always excluded from the tunnel. */
    public static final String PIN_ENTRY = "203.0.113.10/32";
    public static final String PIN_DOSKA = "203.0.113.20/32";

    /** Built-in hosts excluded from the tunnel; these cannot be removed. */
    private static final String[] NAMES = {
            "home-site.example",
            "www.home-site.example",
            "partner-site.example",
    };

    private static final String FILE_NAME = "direct-sites.txt";

    /** Resolves a host name to its address strings; replaceable. */
    public interface Lookup {
        String[] resolve(String host) throws Exception;
    }

    /**
     * The default resolves through system DNS and returns every address, IPv4 and IPv6 alike;
     * cidrs keeps only the IPv4 ones. Volatile, so a replacement set on another thread is seen by
     * later calls.
     */
    public static volatile Lookup lookup = new Lookup() {
        @Override
        public String[] resolve(String host) throws Exception {
            InetAddress[] addrs = InetAddress.getAllByName(host);
            String[] out = new String[addrs.length];
            for (int i = 0; i < addrs.length; i++) out[i] = addrs[i].getHostAddress();
            return out;
        }
    };

    /**
     * Null until bound; while null, readUser returns an empty list and writeUser does nothing.
     */
    private static volatile File directory;

    /**
     * A null context, or a null files directory, leaves any previously bound directory in place.
     */
    public static void bind(Context context) {
        if (context == null) return;
        File dir = context.getFilesDir();
        if (dir != null) directory = dir;
    }

    /**
     * Unlike bind, this accepts null, which unbinds storage.
     */
    public static void setDirectory(File dir) { directory = dir; }

    /** Full, de-duped IPv4 /32 CIDR set to exclude from the tunnel. */
    public static List<String> cidrs() {
        // Insertion-ordered and de-duplicated: the pins come first, then each host's results, and
        // hosts that share an address collapse to one entry.
        LinkedHashSet<String> out = new LinkedHashSet<>();
        out.add(PIN_ENTRY);
        out.add(PIN_DOSKA);
        // Read once, so the whole pass uses one Lookup even if the field is replaced mid-loop.
        Lookup l = lookup;
        for (String host : displayHosts()) {
            String literal = ipv4Cidr(host);
            if (literal != null) {
                out.add(literal);
                continue;
            }
            // The default lookup does DNS, so this call can block on each name. A failure or a
            // null result skips only that host.
            try {
                String[] addrs = l.resolve(host);
                if (addrs == null) continue;
                for (int i = 0; i < addrs.length; i++) {
                    String c = ipv4Cidr(addrs[i]);
                    if (c != null) out.add(c);
                }
            } catch (Exception ignored) {
                // unresolvable host: skipped
            }
        }
        return new ArrayList<>(out);
    }

    /** Built-in + user hosts in display order, de-duped. */
    public static List<String> displayHosts() {
        LinkedHashSet<String> out = new LinkedHashSet<>();
        for (int i = 0; i < NAMES.length; i++) out.add(NAMES[i]);
        List<String> user = readUser();
        for (int i = 0; i < user.size(); i++) out.add(user.get(i));
        return new ArrayList<>(out);
    }

    /** First built-in host, then the user-managed hosts, de-duped. */
    public static List<String> uiHosts() {
        LinkedHashSet<String> out = new LinkedHashSet<>();
        // Only the first built-in name is offered to the UI; the other built-ins are still
        // excluded through displayHosts and cidrs.
        if (NAMES.length > 0) out.add(NAMES[0]);
        List<String> user = readUser();
        for (int i = 0; i < user.size(); i++) out.add(user.get(i));
        return new ArrayList<>(out);
    }

    /** True if the host is not one of the built-in names. */
    public static boolean removable(String host) {
        if (host == null) return false;
        for (int i = 0; i < NAMES.length; i++) {
            if (NAMES[i].equals(host)) return false;
        }
        return true;
    }

    /** Adds a user-managed domain; returns false if it cannot be added. */
    public static boolean add(String host) {
        // problem already rejects hosts that are present. The contains check under the lock covers
        // a concurrent add that lands between that check and the lock.
        if (problem(host) != null) return false;
        String n = normalize(host);
        synchronized (DirectSites.class) {
            // Read-modify-write under the class lock, so concurrent add and remove calls don't
            // lose each other's entries.
            List<String> user = readUser();
            if (!user.contains(n)) user.add(n);
            writeUser(user);
            return true;
        }
    }

    /** Why this host can't be added, or null if it's addable. */
    public static String problem(String host) {
        // Returns user-facing message text, or null when the host can be added.
        if (host == null || host.trim().length() == 0) return "Введите домен";
        String n = normalize(host);
        if (n == null) return "Не похоже на домен";
        // Built-in names fail removable, and uiHosts holds the user entries, so both built-ins and
        // already-saved hosts get the same message.
        if (!(removable(n) && !containsHost(uiHosts(), n))) return "Этот домен уже исключён";
        return null;
    }

    private static boolean containsHost(List<String> list, String host) {
        for (int i = 0; i < list.size(); i++) {
            if (host.equals(list.get(i))) return true;
        }
        return false;
    }

    /** Removes a user-managed domain; built-in names are never removed. */
    public static boolean remove(String host) {
        if (!removable(host)) return false;
        synchronized (DirectSites.class) {
            List<String> user = readUser();
            boolean removed = user.remove(host);
            // Nothing matched, so the file is left untouched.
            if (!removed) return false;
            writeUser(user);
            return true;
        }
    }

    /** Normalize a host string to a bare hostname, stripping scheme/path/port/www; null if invalid. */
    public static String normalize(String input) {
        if (input == null) return null;
        String s = input.trim().toLowerCase();
        int scheme = s.indexOf("://");
        if (scheme >= 0) s = s.substring(scheme + 3);
        if (s.startsWith("www.")) s = s.substring(4);
        int stop = indexOfAny(s, "/?#");
        if (stop >= 0) s = s.substring(0, stop);
        int at = s.lastIndexOf('@');
        if (at >= 0) s = s.substring(at + 1);
        // Bracketed IPv6 literals are rejected.
        if (s.startsWith("[")) return null;
        int colon = s.indexOf(':');
        if (colon >= 0) s = s.substring(0, colon);
        while (s.endsWith(".")) s = s.substring(0, s.length() - 1);
        if (s.length() < 1 || s.length() > 253) return null;
        // IPv4 literals are accepted as they are and skip the label rules.
        if (ipv4Cidr(s) != null) return s;
        if (s.indexOf('.') < 0 || s.startsWith(".") || s.contains("..")) return null;
        String[] labels = s.split("\\.");
        // At least two labels are required, so single names such as "localhost" are rejected.
        if (labels.length < 2) return null;
        for (int i = 0; i < labels.length; i++) {
            String label = labels[i];
            // Each label must be 1 to 63 characters, made only of a-z, 0-9 and hyphens, with no
            // hyphen at either end. Non-ASCII names therefore fail unless they are given in
            // punycode.
            if (label.length() < 1 || label.length() > 63) return null;
            if (label.charAt(0) == '-' || label.charAt(label.length() - 1) == '-') return null;
            for (int j = 0; j < label.length(); j++) {
                char c = label.charAt(j);
                boolean ok = (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9') || c == '-';
                if (!ok) return null;
            }
        }
        String last = labels[labels.length - 1];
        // The last label needs at least two characters and a letter, so "a.b" and "host.123" are
        // rejected.
        if (last.length() < 2) return null;
        boolean hasLetter = false;
        for (int i = 0; i < last.length(); i++) {
            char c = last.charAt(i);
            if (c >= 'a' && c <= 'z') hasLetter = true;
        }
        if (!hasLetter) return null;
        return s;
    }

    /** Converts an IPv4 literal to canonical /32 form, or null for non-IPv4 input. */
    static String ipv4Cidr(String input) {
        if (input == null) return null;
        String s = input;
        int slash = s.indexOf('/');
        if (slash >= 0) s = s.substring(0, slash);
        int parts = 0;
        int start = 0;
        for (int i = 0; i <= s.length(); i++) {
            if (i == s.length() || s.charAt(i) == '.') {
                // An empty segment, from a leading, trailing or doubled dot, is not IPv4.
                if (i == start) return null;
                int octet = 0;
                for (int j = start; j < i; j++) {
                    char c = s.charAt(j);
                    if (c < '0' || c > '9') return null;
                    octet = octet * 10 + (c - '0');
                    // Checked after every digit, so a long run of digits can't overflow the int.
                    if (octet > 255) return null;
                }
                parts++;
                start = i + 1;
            }
        }
        if (parts != 4) return null;
        return s + "/32";
    }

    /**
     * Returns the earliest position of any listed character, or -1 if there is none; "x.com/a?b"
     * with "/?#" gives 5.
     */
    private static int indexOfAny(String value, String chars) {
        int best = -1;
        for (int i = 0; i < chars.length(); i++) {
            int idx = value.indexOf(chars.charAt(i));
            if (idx >= 0 && (best < 0 || idx < best)) best = idx;
        }
        return best;
    }

    private static List<String> readUser() {
        List<String> out = new ArrayList<>();
        File dir = directory;
        if (dir == null) return out;
        File file = new File(dir, FILE_NAME);
        if (!file.isFile()) return out;
        try {
            // Reads up to the length seen when the file was opened; an early end of stream stops
            // the loop.
            int len = (int) file.length();
            byte[] data = new byte[len];
            FileInputStream in = new FileInputStream(file);
            int offset = 0;
            try {
                while (offset < len) {
                    int read = in.read(data, offset, len - offset);
                    if (read < 0) break;
                    offset += read;
                }
            } finally {
                in.close();
            }
            String text = new String(data, "UTF-8");
            int start = 0;
            for (int i = 0; i <= text.length(); i++) {
                // Splits on '\n'; the trim drops a trailing '\r', so CRLF files parse too.
                if (i != text.length() && text.charAt(i) != '\n') continue;
                String line = text.substring(start, i).trim();
                start = i + 1;
                String host = normalize(line);
                // Lines are normalized again, so blank or invalid lines, built-in names and
                // repeats are dropped.
                if (host != null && removable(host) && !out.contains(host)) out.add(host);
            }
        } catch (Exception ignored) {
            // unreadable user list: treated as empty
        }
        return out;
    }

    private static void writeUser(List<String> hosts) {
        File dir = directory;
        if (dir == null) return;
        // Creates the directory if it is missing; if that fails, the write is abandoned.
        if (!dir.isDirectory() && !dir.mkdirs()) return;
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < hosts.size(); i++) body.append(hosts.get(i)).append('\n');
        // The full list goes to a temp file and is synced before it replaces the real file, so the
        // real file is never half-written.
        File temp = new File(dir, FILE_NAME + ".tmp");
        File dest = new File(dir, FILE_NAME);
        try {
            byte[] data = body.toString().getBytes("UTF-8");
            FileOutputStream out = new FileOutputStream(temp);
            try {
                out.write(data);
                out.getFD().sync();
            } finally {
                out.close();
            }
            // The old file is deleted before the rename. If that delete fails, the old file stays
            // and the temp file is discarded.
            if (dest.exists() && !dest.delete()) {
                temp.delete();
                return;
            }
            if (!temp.renameTo(dest)) temp.delete();
        } catch (Exception ignored) {
            temp.delete();
        }
    }
}
