/*
 * Caches response bodies for a fixed set of API paths, both in memory and in a private preferences
 * file, with a timestamp for each path. A read past the path's lifetime returns null. ttl decides
 * which paths are cached at all. cached falls back to disk when memory is empty and refills memory
 * from it, and store writes to both. init must run first for the disk layer; until then prefs()
 * returns null and only memory is used.
 */
package ru.welbezo.app.chrome;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.concurrent.ConcurrentHashMap;

public final class ApiCache {

    static final long SHORT_MS = 90_000L;
    static final long LONG_MS = 6L * 60 * 60 * 1000;

    static final String PREFS = "dubna_api_cache";
    private static final ConcurrentHashMap<String, String> BODIES = new ConcurrentHashMap<>();
    private static final ConcurrentHashMap<String, Long> TIMES = new ConcurrentHashMap<>();
    private static volatile Context app;

    private ApiCache() {}

    public static void init(Context ctx) {
        app = ctx.getApplicationContext();
        clearAccount();
    }

    /**
     * A result of zero means the path is not cached, and both cached and store do nothing for it.
     * Only the three catalog and plan paths get LONG_MS, which is 6·60·60·1000 = 21,600,000 ms;
     * every other path, including null, gets 0.
     */
    static long ttl(String path) {
        if (path == null) return 0;
        if (path.equals("/v1/billing/catalog")
                || path.equals("/v1/billing/extra-packages")
                || path.equals("/v1/plans")) {
            return LONG_MS;
        }
        return 0;
    }

    public static String cached(String path) {
        long ttl = ttl(path);
        if (ttl == 0) return null;
        String body = BODIES.get(path);
        Long at = TIMES.get(path);
        if (body == null) {
            SharedPreferences p = prefs();
            if (p == null) return null;
            body = p.getString("b:" + path, null);
            at = p.getLong("t:" + path, 0L);
            if (body != null) {
                BODIES.put(path, body);
                TIMES.put(path, at);
            }
        }
        if (body == null || at == null) return null;
        // A negative age, where the clock is behind the stored time, counts as stale. Example:
        // stored at 1,000,000 and read at 1,090,000 gives an age of 90,000, well under LONG_MS, so
        // the body is returned.
        long age = System.currentTimeMillis() - at;
        return (age >= 0 && age < ttl) ? body : null;
    }

    public static void store(String path, String body) {
        if (ttl(path) == 0 || body == null) return;
        long now = System.currentTimeMillis();
        BODIES.put(path, body);
        TIMES.put(path, now);
        SharedPreferences p = prefs();
        if (p != null) {
            p.edit().putString("b:" + path, body).putLong("t:" + path, now).apply();
        }
    }

    public static void clearAccount() {
        SharedPreferences p = prefs();
        SharedPreferences.Editor e = p == null ? null : p.edit();
        for (String path : new String[]{"/v1/account", "/v1/billing/traffic"}) {
            BODIES.remove(path);
            TIMES.remove(path);
            if (e != null) e.remove("b:" + path).remove("t:" + path);
        }
        if (e != null) e.apply();
    }

    private static SharedPreferences prefs() {
        Context c = app;
        return c == null ? null : c.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
