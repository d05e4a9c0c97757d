/*
 * Works out which apps bypass the VPN by combining three sources: installed catalog apps from
 * RuSplitTunnel, the packages from BypassHosts, and the user's own exclusions. It also remembers
 * which default apps the user chose to keep inside the tunnel. Both sources are reached through
 * reflection and become an empty set on any error. remember stores the kept set as the defaults
 * minus the user's exclusions; shown and dropKept subtract that set from what they return.
 */
package ru.welbezo.app.chrome;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class ExcludeDefaults {

    static final String PREFS = "dubna_exclude";
    static final String KEY_KEPT = "kept_in_vpn";
    /**
     * True while catalogInstalled runs. During that time dropKept returns its input unchanged.
     */
    private static volatile boolean computing;

    private ExcludeDefaults() {}

    public static Set<String> shown(Context ctx, Set<String> excluded) {
        Set<String> kept = kept(ctx);
        Set<String> out = new LinkedHashSet<>(catalogInstalled(ctx));
        out.addAll(bypassPackages());
        if (excluded != null) {
            out.addAll(excluded);
        }
        // Example: defaults {a, b}, bypass {c}, excluded {d} and kept {b} give a, c, d in that
        // order.
        out.removeAll(kept);
        return out;
    }

    public static void remember(Context ctx, Set<String> excluded) {
        Set<String> out = new LinkedHashSet<>(catalogInstalled(ctx));
        out.addAll(bypassPackages());
        if (excluded != null) {
            // Example: defaults {a, b, c} with the user excluding {a} store kept = {b, c}.
            out.removeAll(excluded);
        }
        prefs(ctx).edit().putStringSet(KEY_KEPT, out).apply();
    }

    public static List<String> dropKept(Context ctx, List<String> excluded) {
        // An empty kept set leaves nothing to remove, so the caller's own list is returned as is.
        if (computing || ctx == null || excluded == null || kept(ctx).isEmpty()) {
            return excluded;
        }
        Set<String> kept = kept(ctx);
        List<String> out = new ArrayList<>(excluded);
        out.removeAll(kept);
        Set<String> bypass = bypassPackages();
        // Bypass packages that are not kept are appended, each only once, even when the caller's
        // list lacked them.
        for (String pkg : bypass) {
            if (!kept.contains(pkg)) {
                if (!out.contains(pkg)) {
                    out.add(pkg);
                }
            }
        }
        return out;
    }

    private static Set<String> bypassPackages() {
        try {
            Class<?> cls = Class.forName("ru.welbezo.app.vpn.BypassHosts");
            Object instance = cls.getField("INSTANCE").get(null);
            Object result = cls.getMethod("getPACKAGES").invoke(instance);
            if (!(result instanceof Collection<?>)) {
                return Collections.emptySet();
            }
            Set<String> out = new LinkedHashSet<>();
            for (Object o : (Collection<?>) result) {
                if (o instanceof String) {
                    out.add((String) o);
                }
            }
            return out;
        } catch (Exception ignored) {
            return Collections.emptySet();
        }
    }

    static Set<String> kept(Context ctx) {
        Set<String> saved = prefs(ctx).getStringSet(KEY_KEPT, null);
        // The set returned by getStringSet must not be modified, so a copy is returned.
        return saved == null ? Collections.<String>emptySet() : new LinkedHashSet<>(saved);
    }

    @SuppressWarnings("unchecked")
    static Set<String> catalogInstalled(Context ctx) {
        computing = true;
        try {
            Class<?> cls = Class.forName("ru.welbezo.app.vpn.RuSplitTunnel");
            Object instance = cls.getField("INSTANCE").get(null);
            Object result = cls.getMethod("excludedPackages",
                    Context.class,
                    Class.forName("org.json.JSONObject"),
                    Collection.class
            ).invoke(instance, ctx, null, Collections.emptyList());
            return result instanceof Collection<?>
                    ? new LinkedHashSet<>((Collection<String>) result)
                    : Collections.<String>emptySet();
        } catch (Exception ignored) {
            return Collections.emptySet();
        } finally {
            computing = false;
        }
    }

    static SharedPreferences prefs(Context ctx) {
        return ctx.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
