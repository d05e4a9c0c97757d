// Stand-in for the app's backend API (the real service is not reachable here): a small in-memory HTTP
// server on 127.0.0.1 with the endpoints the app calls, plus the speed-test downloads and uploads.
// Start: java stubs/api/ru/welbezo/stub/ApiStandIn.java PORT   (or ApiStandIn.start(port) in a test)
package ru.welbezo.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.interfaces.XECPublicKey;
import java.time.Duration;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class ApiStandIn {
    private static final long MIB = 1024L * 1024L;
    private static final long GIB = 1024L * MIB;
    private static final int DEVICE_LIMIT = 3;
    private static final long TRIAL_BYTES = 10 * GIB;
    private static final Duration TRIAL_LENGTH = Duration.ofDays(7);
    private static final Duration CODE_TTL = Duration.ofMinutes(10);
    private static final Duration REFRESH_TTL = Duration.ofDays(30);
    private static final Duration RESOLVE_TTL = Duration.ofMinutes(10);
    private static final int WG_PORT = 51820;
    private static final long ACORNS_PER_GB = 100_000;
    private static final long PRESTIGE_COST = 1_000_000;
    private static final long REFERRAL_BONUS_MB = 1024;
    private static final String CODE_ALPHABET = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ";

    private static HttpServer server;
    private static ExecutorService executor;
    private static State state;

    private ApiStandIn() {}

    public static void main(String[] args) throws Exception {
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        log("listening on http://127.0.0.1:" + port + " (run the app with -Dwelbezo.api.base=http://127.0.0.1:" + port + ")");
        Thread.currentThread().join();
    }

    /** Starts the server on 127.0.0.1 (0 = any free port) with fresh state; returns the bound port. */
    public static synchronized int start(int port) throws IOException {
        stop();
        state = new State();
        // answers leave at once instead of after the client's 40 ms delayed ACK (read when the first server starts)
        System.setProperty("sun.net.httpserver.nodelay", "true");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "api-stand-in");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", ApiStandIn::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
            executor = null;
        }
    }

    static void log(String line) {
        System.out.println("[api] " + line);
    }

    // ---------------------------------------------------------------------------------------------
    // HTTP plumbing

    /** An answer with a status other than 200: thrown by handlers, written as {"error", "detail", ...}. */
    static final class Fail extends RuntimeException {
        final int status;
        final Map<String, Object> body;

        Fail(int status, String error, String detail) {
            super(error);
            this.status = status;
            this.body = obj("error", error, "detail", detail);
        }
    }

    static final class Req {
        final String method;
        final String path;
        final Map<String, String> query = new HashMap<>();
        final String authorization;
        final String base;
        byte[] raw;
        Map<String, Object> json;

        Req(HttpExchange ex) {
            method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
            URI uri = ex.getRequestURI();
            path = uri.getPath();
            String q = uri.getRawQuery();
            if (q != null) {
                for (String part : q.split("&")) {
                    int eq = part.indexOf('=');
                    if (eq > 0) query.put(part.substring(0, eq), java.net.URLDecoder.decode(part.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
            authorization = ex.getRequestHeaders().getFirst("Authorization");
            String host = ex.getRequestHeaders().getFirst("Host");
            base = "http://" + (host != null ? host : "127.0.0.1:" + ex.getLocalAddress().getPort());
        }

        @SuppressWarnings("unchecked")
        Map<String, Object> body() {
            if (json == null) {
                String text = new String(raw, StandardCharsets.UTF_8).trim();
                if (text.isEmpty()) text = "{}";
                Object parsed;
                try {
                    parsed = Json.parse(text);
                } catch (RuntimeException e) {
                    throw new Fail(400, "bad_json", "body is not JSON");
                }
                if (!(parsed instanceof Map)) throw new Fail(400, "bad_json", "body is not a JSON object");
                json = (Map<String, Object>) parsed;
            }
            return json;
        }

        String str(String key) {
            Object v = body().get(key);
            return v == null ? "" : String.valueOf(v);
        }

        String required(String key) {
            String v = str(key).trim();
            if (v.isEmpty()) throw new Fail(422, "missing_field", key + " is required");
            return v;
        }

        long num(String key, long fallback) {
            Object v = body().get(key);
            if (v instanceof Number) return ((Number) v).longValue();
            if (v instanceof String) {
                try {
                    return Long.parseLong((String) v);
                } catch (NumberFormatException ignored) {
                }
            }
            return fallback;
        }

        boolean bool(String key) {
            Object v = body().get(key);
            return v instanceof Boolean ? (Boolean) v : "true".equals(String.valueOf(v));
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        Req req = new Req(ex);
        int status = 200;
        try (InputStream in = ex.getRequestBody()) {
            if (req.path.equals("/__up")) {
                long n = drain(in);
                send(ex, 200, "application/json", Json.write(obj("received", n)).getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (req.path.equals("/__down") || req.path.equals("/files/1Mb.dat")) {
                drain(in);
                sendBytes(ex, req.path.equals("/__down") ? downloadSize(req) : MIB);
                return;
            }
            req.raw = in.readAllBytes();
            Object out;
            synchronized (ApiStandIn.class) {
                out = state.route(req);
            }
            if (out instanceof Html) {
                send(ex, 200, "text/html; charset=utf-8", ((Html) out).text.getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, "application/json; charset=utf-8", Json.write(out).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Fail f) {
            status = f.status;
            send(ex, f.status, "application/json; charset=utf-8", Json.write(f.body).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            status = 500;
            send(ex, 500, "application/json; charset=utf-8",
                    Json.write(obj("error", "internal", "detail", String.valueOf(e))).getBytes(StandardCharsets.UTF_8));
            e.printStackTrace();
        } finally {
            if (!req.path.startsWith("/__")) log(req.method + " " + req.path + " -> " + status);
            ex.close();
        }
    }

    private static long downloadSize(Req req) {
        try {
            long n = Long.parseLong(req.query.getOrDefault("bytes", "0"));
            if (n < 0 || n > 1_000_000_000L) throw new Fail(400, "bad_bytes", "bytes must be 0..1000000000");
            return n;
        } catch (NumberFormatException e) {
            throw new Fail(400, "bad_bytes", "bytes must be a number");
        }
    }

    private static long drain(InputStream in) throws IOException {
        byte[] buf = new byte[64 * 1024];
        long total = 0;
        for (int n; (n = in.read(buf)) > 0; ) total += n;
        return total;
    }

    private static void sendBytes(HttpExchange ex, long n) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        ex.getResponseHeaders().set("Cache-Control", "no-store");
        ex.sendResponseHeaders(200, n == 0 ? -1 : n);
        if (n == 0) return;
        byte[] chunk = new byte[64 * 1024];
        try (OutputStream out = ex.getResponseBody()) {
            for (long left = n; left > 0; ) {
                int k = (int) Math.min(chunk.length, left);
                out.write(chunk, 0, k);
                left -= k;
            }
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    static final class Html {
        final String text;

        Html(String text) {
            this.text = text;
        }
    }

    // ---------------------------------------------------------------------------------------------
    // State

    static final class Device {
        final String id = UUID.randomUUID().toString();
        final String fingerprint;
        final String name;
        final String platform;
        final Instant createdAt = now();
        Instant lastSeenAt = createdAt;
        String wgPublicKey;
        String clientAddress;

        Device(String fingerprint, String name, String platform) {
            this.fingerprint = fingerprint;
            this.name = name;
            this.platform = platform;
        }
    }

    static final class Period {
        final String id = UUID.randomUUID().toString();
        final String kind;
        final String planName;
        final long baseBytes;
        long bonusBytes;
        long extraBytes;
        long usedBytes;
        final Instant startedAt;
        final Instant expiresAt;
        final int deviceLimit;

        Period(String kind, String planName, long baseBytes, Instant startedAt, Instant expiresAt, int deviceLimit) {
            this.kind = kind;
            this.planName = planName;
            this.baseBytes = baseBytes;
            this.startedAt = startedAt;
            this.expiresAt = expiresAt;
            this.deviceLimit = deviceLimit;
        }

        boolean active() {
            return now().isBefore(expiresAt);
        }

        long totalBytes() {
            return baseBytes + bonusBytes + extraBytes;
        }
    }

    static final class Payment {
        final String id = UUID.randomUUID().toString();
        final String planId;
        final String planName;
        final long amountKopeks;
        String status = "pending";
        final Instant createdAt = now();

        Payment(String planId, String planName, long amountKopeks) {
            this.planId = planId;
            this.planName = planName;
            this.amountKopeks = amountKopeks;
        }
    }

    static final class Message {
        final String id = UUID.randomUUID().toString();
        final String body;
        final String senderType;
        final Instant createdAt = now();

        Message(String body, String senderType) {
            this.body = body;
            this.senderType = senderType;
        }
    }

    static final class SupportThread {
        final String id = UUID.randomUUID().toString();
        final String subject;
        String status = "open";
        final Instant createdAt = now();
        Instant updatedAt = createdAt;
        final List<Message> messages = new ArrayList<>();

        SupportThread(String subject) {
            this.subject = subject;
        }
    }

    static final class Game {
        long acorns;
        long acornsEarned;
        int prestigeLevel;
        long tapsTotal;
        int upgrades;
        long seasonPoints;
        Instant accruedAt = now();
        final Map<String, Integer> cardLevels = new HashMap<>();
        final Set<String> questsClaimed = new LinkedHashSet<>();
        final Set<Integer> seasonClaimed = new LinkedHashSet<>();
        final Set<String> owned = new LinkedHashSet<>();
    }

    static final class Account {
        final String id = UUID.randomUUID().toString();
        final String email;
        final String password;
        final String referralCode;
        final Instant createdAt = now();
        final Map<String, Device> devices = new LinkedHashMap<>();
        final List<Period> periods = new ArrayList<>();
        final List<Payment> payments = new ArrayList<>();
        final List<SupportThread> threads = new ArrayList<>();
        final Game game = new Game();
        String invitedBy;
        boolean activated;
        int connects;

        Account(String email, String password, String referralCode) {
            this.email = email;
            this.password = password;
            this.referralCode = referralCode;
        }

        Period currentPeriod() {
            Period best = null;
            for (Period p : periods) if (p.active()) best = p;
            return best;
        }
    }

    static final class Session {
        final String id = UUID.randomUUID().toString();
        final String accountId;
        final String deviceId;
        String refreshToken;
        Instant refreshExpiresAt;

        Session(String accountId, String deviceId) {
            this.accountId = accountId;
            this.deviceId = deviceId;
        }
    }

    static final class PendingCode {
        final String code;
        final Instant expiresAt;

        PendingCode(String code, Instant expiresAt) {
            this.code = code;
            this.expiresAt = expiresAt;
        }
    }

    static final class PendingLogin {
        final String accountId;
        final String fingerprint;
        final String name;
        final String platform;
        final Instant expiresAt = now().plus(RESOLVE_TTL);

        PendingLogin(String accountId, String fingerprint, String name, String platform) {
            this.accountId = accountId;
            this.fingerprint = fingerprint;
            this.name = name;
            this.platform = platform;
        }
    }

    static final class Card {
        final String id;
        final String name;
        final String description;
        final int maxLevel;
        final long yieldPerLevel;
        final long baseCost;

        Card(String id, String name, String description, int maxLevel, long yieldPerLevel, long baseCost) {
            this.id = id;
            this.name = name;
            this.description = description;
            this.maxLevel = maxLevel;
            this.yieldPerLevel = yieldPerLevel;
            this.baseCost = baseCost;
        }

        long cost(int level) {
            return baseCost << level;
        }
    }

    static final class Quest {
        final String id;
        final String title;
        final String description;
        final long target;
        final long rewardAcorns;
        final long rewardPoints;

        Quest(String id, String title, String description, long target, long rewardAcorns, long rewardPoints) {
            this.id = id;
            this.title = title;
            this.description = description;
            this.target = target;
            this.rewardAcorns = rewardAcorns;
            this.rewardPoints = rewardPoints;
        }
    }

    static final class ShopItem {
        final String id;
        final String name;
        final String description;
        final long price;

        ShopItem(String id, String name, String description, long price) {
            this.id = id;
            this.name = name;
            this.description = description;
            this.price = price;
        }
    }

    static final class Plan {
        final String id;
        final String name;
        final String kind;
        final long priceKopeks;
        final long gbAmountMb;
        final int deviceLimit;
        final boolean popular;

        Plan(String id, String name, String kind, long priceKopeks, long gbAmountMb, int deviceLimit, boolean popular) {
            this.id = id;
            this.name = name;
            this.kind = kind;
            this.priceKopeks = priceKopeks;
            this.gbAmountMb = gbAmountMb;
            this.deviceLimit = deviceLimit;
            this.popular = popular;
        }
    }

    static final class State {
        final SecureRandom random = new SecureRandom();
        final byte[] jwtSecret = new byte[32];
        final long accessTtlSeconds = Long.getLong("welbezo.stub.access.ttl", 900L);
        final Map<String, Account> accountsById = new LinkedHashMap<>();
        final Map<String, Account> accountsByEmail = new HashMap<>();
        final Map<String, PendingCode> codes = new HashMap<>();
        final Map<String, Session> sessions = new HashMap<>();
        final Map<String, Session> sessionsByRefresh = new HashMap<>();
        final Map<String, PendingLogin> resolveTokens = new HashMap<>();
        final List<Plan> plans = List.of(
                new Plan("start", "Старт", "plan", 19_900, 50 * 1024, 2, false),
                new Plan("standard", "Стандарт", "plan", 34_900, 150 * 1024, 3, true),
                new Plan("max", "Максимум", "plan", 69_900, 500 * 1024, 5, false));
        final List<Plan> packages = List.of(
                new Plan(UUID.randomUUID().toString(), "+10 ГБ", "topup", 9_900, 10 * 1024, 0, false),
                new Plan(UUID.randomUUID().toString(), "+50 ГБ", "topup", 29_900, 50 * 1024, 0, false));
        final List<Card> cards = List.of(
                new Card("grove", "Дубовая роща", "Жёлуди растут сами", 10, 60, 100),
                new Card("squirrel", "Белка-сборщик", "Собирает жёлуди по ночам", 10, 150, 400),
                new Card("pantry", "Кладовая", "Ничего не пропадает", 5, 500, 2_000));
        final List<Quest> quests = List.of(
                new Quest("tap_100", "100 нажатий", "Нажмите на жёлудь 100 раз", 100, 500, 10),
                new Quest("upgrade_3", "Три улучшения", "Улучшите карточки 3 раза", 3, 1_000, 15),
                new Quest("connect_1", "Первое подключение", "Подключитесь к VPN", 1, 300, 10),
                new Quest("invite_1", "Пригласите друга", "Друг подключился по вашему коду", 1, 5_000, 30));
        final List<ShopItem> shop = List.of(
                new ShopItem("double_tap", "Двойное нажатие", "Каждое нажатие даёт вдвое больше", 5_000),
                new ShopItem("golden_acorn", "Золотой жёлудь", "Украшение профиля", 20_000));
        // season tiers: points required, reward MB, reward acorns
        final long[][] seasonTiers = {{10, 0, 500}, {30, 512, 1_000}, {60, 1_024, 2_500}, {100, 2_048, 5_000}};
        final Instant seasonStart = now().truncatedTo(ChronoUnit.DAYS);
        final Instant seasonEnd = seasonStart.plus(Duration.ofDays(30));
        final List<Map<String, Object>> pauseDomains = new ArrayList<>(List.of(obj("domain_pattern", "localhost", "is_active", true)));
        final List<Map<String, Object>> pauseApps = new ArrayList<>(List.of(obj("platform", "android", "package_id", "com.example.paused", "is_active", true)));
        int nextClientHost = 2;

        State() {
            random.nextBytes(jwtSecret);
        }

        // ---- routing

        Object route(Req r) {
            String p = r.path;
            String m = r.method;
            Matcher g;
            switch (m + " " + p) {
                case "POST /v1/auth/request-code": return requestCode(r);
                case "POST /v1/auth/verify": return verify(r);
                case "POST /v1/auth/login": return serviceLogin(r);
                case "POST /v1/auth/resolve-device-limit": return resolveDeviceLimit(r);
                case "POST /v1/auth/refresh": return refresh(r);
                case "POST /v1/auth/logout-all": return logoutAll(r);
                case "GET /v1/account": return account(r);
                case "GET /v1/feature-flags": auth(r); return obj("game", true, "support", true, "referrals", true, "checkout", true);
                case "GET /v1/app/version": return obj("platform", r.query.getOrDefault("platform", "android"), "latest_version", "0.5.6", "min_version", "0.5.0");
                case "GET /v1/plans": return planList(plans);
                case "GET /v1/vpn/status": return vpnStatus(r);
                case "GET /v1/vpn/pause-lists": auth(r); return pauseLists();
                case "POST /v1/vpn/connect-config": return connectConfig(r);
                case "GET /v1/devices": return devices(r);
                case "GET /v1/payments": return payments(r);
                case "POST /v1/topups": return topup(r);
                case "POST /v1/payments/yookassa": return yookassa(r);
                case "GET /v1/billing/traffic": return traffic(r);
                case "GET /v1/billing/catalog": auth(r); return obj("plans", planList(plans), "checkout_enabled", true);
                case "GET /v1/billing/extra-packages": return extraPackages(r);
                case "GET /v1/game/state": return gameState(auth(r).account);
                case "POST /v1/game/tap": return tap(r);
                case "GET /v1/game/cards": return cardList(auth(r).account);
                case "GET /v1/game/quests": return questList(auth(r).account);
                case "GET /v1/game/season": return season(auth(r).account);
                case "POST /v1/game/season/claim": return claimSeason(r);
                case "GET /v1/game/leaderboard": return leaderboard(r);
                case "GET /v1/game/referral": return referral(r);
                case "POST /v1/game/prestige": return prestige(r);
                case "GET /v1/game/shop/items": return shopItems(auth(r).account);
                case "POST /v1/game/shop/purchase": return shopPurchase(r);
                case "POST /v1/game/shop/exchange": return shopExchange(r);
                case "GET /v1/support/threads": return threadList(auth(r).account);
                case "POST /v1/support/threads": return createThread(r);
                default: break;
            }
            if (m.equals("DELETE") && (g = match("/v1/devices/([^/]+)", p)) != null) return unlinkDevice(r, g.group(1));
            if (m.equals("POST") && (g = match("/v1/game/cards/([^/]+)/upgrade", p)) != null) return upgradeCard(r, g.group(1));
            if (m.equals("POST") && (g = match("/v1/game/quests/([^/]+)/claim", p)) != null) return claimQuest(r, g.group(1));
            if ((g = match("/v1/support/threads/([^/]+)/messages", p)) != null) {
                if (m.equals("GET")) return messages(r, g.group(1));
                if (m.equals("POST")) return sendMessage(r, g.group(1));
            }
            if (m.equals("GET") && (g = match("/pay/([^/]+)", p)) != null) return payPage(g.group(1));
            throw new Fail(404, "not_found", m + " " + p);
        }

        // ---- auth

        Object requestCode(Req r) {
            String email = email(r.required("email"));
            String code = String.format(Locale.ROOT, "%06d", random.nextInt(1_000_000));
            codes.put(email, new PendingCode(code, now().plus(CODE_TTL)));
            log("code for " + email + ": " + code);
            return obj("otp_required", true, "expires_in", CODE_TTL.getSeconds());
        }

        Object verify(Req r) {
            String email = email(r.required("email"));
            String code = r.required("code");
            PendingCode pending = codes.get(email);
            if (pending == null || now().isAfter(pending.expiresAt) || !pending.code.equals(code)) {
                throw new Fail(401, "invalid_code", "code is wrong or expired");
            }
            codes.remove(email);
            Account a = accountsByEmail.get(email);
            if (a == null) a = createAccount(email, r.str("referral_code").trim());
            return signIn(a, r);
        }

        Object serviceLogin(Req r) {
            String password = normalizePassword(r.required("password"));
            Account a = null;
            if (password != null) {
                for (Account c : accountsById.values()) if (c.password.equals(password)) a = c;
            }
            String email = r.str("email").trim();
            if (a == null || (!email.isEmpty() && !a.email.equals(email(email)))) {
                throw new Fail(401, "invalid_password", "service password is wrong");
            }
            return signIn(a, r);
        }

        Object resolveDeviceLimit(Req r) {
            String token = r.required("resolve_token");
            PendingLogin pending = resolveTokens.get(token);
            if (pending == null || now().isAfter(pending.expiresAt)) {
                throw new Fail(401, "invalid_resolve_token", "resolve token is wrong or expired");
            }
            Account a = accountsById.get(pending.accountId);
            String deviceId = r.required("disconnect_device_id");
            if (!a.devices.containsKey(deviceId)) throw new Fail(404, "device_not_found", "no such device");
            resolveTokens.remove(token);
            removeDevice(a, deviceId);
            Device d = new Device(pending.fingerprint, pending.name, pending.platform);
            a.devices.put(d.id, d);
            log("device " + deviceId + " of " + a.email + " replaced by " + d.id);
            return issueTokens(a, d);
        }

        Object refresh(Req r) {
            Session s = sessionsByRefresh.get(r.required("refresh_token"));
            if (s == null || now().isAfter(s.refreshExpiresAt) || !sessions.containsKey(s.id)) {
                throw new Fail(401, "invalid_refresh_token", "refresh token is unknown or expired");
            }
            sessionsByRefresh.remove(s.refreshToken);
            Account a = accountsById.get(s.accountId);
            Device d = a.devices.get(s.deviceId);
            if (d == null) throw new Fail(401, "invalid_refresh_token", "device was unlinked");
            d.lastSeenAt = now();
            return tokens(a, s);
        }

        Object logoutAll(Req r) {
            Account a = auth(r).account;
            int n = 0;
            for (Session s : new ArrayList<>(sessions.values())) {
                if (s.accountId.equals(a.id)) {
                    endSession(s);
                    n++;
                }
            }
            log("logout-all for " + a.email + ": " + n + " sessions ended");
            return obj("ok", true, "sessions_ended", n);
        }

        Account createAccount(String email, String referralCode) {
            String password;
            do {
                password = "DUB-" + randomCode(4) + "-" + randomCode(4) + "-" + randomCode(4);
            } while (findByPassword(password) != null);
            String refCode;
            do {
                refCode = randomCode(8);
            } while (findByReferral(refCode) != null);
            Account a = new Account(email, password, refCode);
            Account inviter = referralCode.isEmpty() ? null : findByReferral(referralCode.toUpperCase(Locale.ROOT));
            if (inviter != null) a.invitedBy = inviter.id;
            Instant start = now();
            a.periods.add(new Period("trial", "Пробный период", TRIAL_BYTES, start, start.plus(TRIAL_LENGTH), DEVICE_LIMIT));
            accountsById.put(a.id, a);
            accountsByEmail.put(email, a);
            log("account created for " + email + (inviter != null ? " (invited by " + inviter.email + ")" : ""));
            log("service password for " + email + ": " + password);
            return a;
        }

        /** Known device: new session. New device under the limit: added. Over it: 409 with a resolve token. */
        Object signIn(Account a, Req r) {
            String fingerprint = r.required("device_fingerprint");
            String name = r.str("device_name").isBlank() ? "Android" : r.str("device_name");
            String platform = r.str("device_platform").isBlank() ? "android" : r.str("device_platform");
            for (Device d : a.devices.values()) {
                if (d.fingerprint.equals(fingerprint)) {
                    d.lastSeenAt = now();
                    return issueTokens(a, d);
                }
            }
            if (a.devices.size() >= deviceLimit(a)) {
                String token = token(24);
                resolveTokens.put(token, new PendingLogin(a.id, fingerprint, name, platform));
                List<Object> list = new ArrayList<>();
                for (Device d : a.devices.values()) list.add(obj("id", d.id, "name", d.name, "platform", d.platform));
                Fail f = new Fail(409, "device_limit", "device limit reached: disconnect one device");
                f.body.put("resolve_token", token);
                f.body.put("device_limit", deviceLimit(a));
                f.body.put("devices", list);
                throw f;
            }
            Device d = new Device(fingerprint, name, platform);
            a.devices.put(d.id, d);
            return issueTokens(a, d);
        }

        Map<String, Object> issueTokens(Account a, Device d) {
            Session s = new Session(a.id, d.id);
            sessions.put(s.id, s);
            return tokens(a, s);
        }

        Map<String, Object> tokens(Account a, Session s) {
            s.refreshToken = token(32);
            s.refreshExpiresAt = now().plus(REFRESH_TTL);
            sessionsByRefresh.put(s.refreshToken, s);
            long iat = now().getEpochSecond();
            String access = jwt(obj("sub", a.id, "sid", s.id, "did", s.deviceId, "iat", iat, "exp", iat + accessTtlSeconds));
            return obj("access_token", access, "refresh_token", s.refreshToken, "token_type", "bearer",
                    "expires_in", accessTtlSeconds);
        }

        void endSession(Session s) {
            sessions.remove(s.id);
            if (s.refreshToken != null) sessionsByRefresh.remove(s.refreshToken);
        }

        void removeDevice(Account a, String deviceId) {
            a.devices.remove(deviceId);
            for (Session s : new ArrayList<>(sessions.values())) {
                if (s.deviceId.equals(deviceId)) endSession(s);
            }
        }

        int deviceLimit(Account a) {
            Period p = a.currentPeriod();
            return p != null ? p.deviceLimit : DEVICE_LIMIT;
        }

        static final class Caller {
            final Account account;
            final Device device;

            Caller(Account account, Device device) {
                this.account = account;
                this.device = device;
            }
        }

        /** The bearer's account and device; 401 for a missing, forged, expired or ended token. */
        @SuppressWarnings("unchecked")
        Caller auth(Req r) {
            String h = r.authorization;
            if (h == null || !h.regionMatches(true, 0, "Bearer ", 0, 7)) throw new Fail(401, "unauthorized", "no access token");
            String[] parts = h.substring(7).trim().split("\\.");
            if (parts.length != 3) throw new Fail(401, "unauthorized", "malformed access token");
            byte[] expected = hmac(parts[0] + "." + parts[1]);
            byte[] given;
            Map<String, Object> payload;
            try {
                given = Base64.getUrlDecoder().decode(parts[2]);
                payload = (Map<String, Object>) Json.parse(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8));
            } catch (RuntimeException e) {
                throw new Fail(401, "unauthorized", "malformed access token");
            }
            if (!java.security.MessageDigest.isEqual(expected, given)) throw new Fail(401, "unauthorized", "bad signature");
            if (((Number) payload.get("exp")).longValue() <= now().getEpochSecond()) throw new Fail(401, "token_expired", "access token expired");
            Session s = sessions.get(String.valueOf(payload.get("sid")));
            if (s == null) throw new Fail(401, "unauthorized", "session ended");
            Account a = accountsById.get(s.accountId);
            Device d = a.devices.get(s.deviceId);
            if (d == null) throw new Fail(401, "unauthorized", "device unlinked");
            d.lastSeenAt = now();
            return new Caller(a, d);
        }

        String jwt(Map<String, Object> payload) {
            Base64.Encoder enc = Base64.getUrlEncoder().withoutPadding();
            String head = enc.encodeToString(Json.write(obj("alg", "HS256", "typ", "JWT")).getBytes(StandardCharsets.UTF_8));
            String body = enc.encodeToString(Json.write(payload).getBytes(StandardCharsets.UTF_8));
            return head + "." + body + "." + enc.encodeToString(hmac(head + "." + body));
        }

        byte[] hmac(String data) {
            try {
                Mac mac = Mac.getInstance("HmacSHA256");
                mac.init(new SecretKeySpec(jwtSecret, "HmacSHA256"));
                return mac.doFinal(data.getBytes(StandardCharsets.US_ASCII));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }

        // ---- account, devices

        Object account(Req r) {
            Caller c = auth(r);
            Account a = c.account;
            return obj("id", a.id, "email", a.email, "account_type", "regular", "device_limit", deviceLimit(a),
                    "active_devices_count", a.devices.size(), "active_devices", a.devices.size(),
                    "created_at", iso(a.createdAt), "referral_code", a.referralCode);
        }

        Object devices(Req r) {
            Caller c = auth(r);
            List<Object> out = new ArrayList<>();
            for (Device d : c.account.devices.values()) {
                out.add(obj("id", d.id, "name", d.name, "platform", d.platform, "is_current", d == c.device,
                        "created_at", iso(d.createdAt), "last_seen_at", iso(d.lastSeenAt)));
            }
            return out;
        }

        Object unlinkDevice(Req r, String deviceId) {
            Account a = auth(r).account;
            if (!a.devices.containsKey(deviceId)) throw new Fail(404, "device_not_found", "no such device");
            removeDevice(a, deviceId);
            log("device " + deviceId + " of " + a.email + " unlinked");
            return obj("ok", true);
        }

        // ---- VPN

        Object vpnStatus(Req r) {
            Caller c = auth(r);
            Period p = c.account.currentPeriod();
            if (p == null) return obj("active", false, "plan_name", "", "gb_total_mb", 0, "gb_remaining_mb", 0, "plan_gb_mb", 0);
            return obj("active", true, "plan_name", p.planName, "gb_total_mb", p.totalBytes() / MIB,
                    "gb_remaining_mb", Math.max(0, p.totalBytes() - p.usedBytes) / MIB, "plan_gb_mb", p.baseBytes / MIB,
                    "expires_at", iso(p.expiresAt), "connected", c.device.wgPublicKey != null);
        }

        Map<String, Object> pauseLists() {
            return obj("domains", new ArrayList<>(pauseDomains), "apps", new ArrayList<>(pauseApps));
        }

        Object connectConfig(Req r) {
            Caller c = auth(r);
            String key = r.required("wg_public_key");
            byte[] raw;
            try {
                raw = Base64.getDecoder().decode(key);
            } catch (IllegalArgumentException e) {
                raw = new byte[0];
            }
            if (raw.length != 32) throw new Fail(422, "bad_public_key", "wg_public_key must be 32 bytes of base64");
            Account a = c.account;
            Period p = a.currentPeriod();
            if (p == null) throw new Fail(402, "no_active_period", "no active traffic period");
            if (p.usedBytes >= p.totalBytes()) throw new Fail(402, "traffic_exhausted", "traffic of the period is used up");
            Device d = c.device;
            if (d.clientAddress == null) {
                int host = nextClientHost++;
                d.clientAddress = "10.9." + (host >> 8) + "." + (host & 255) + "/32";
            }
            d.wgPublicKey = key;
            a.connects++;
            if (!a.activated) {
                a.activated = true;
                Account inviter = a.invitedBy == null ? null : accountsById.get(a.invitedBy);
                Period ip = inviter == null ? null : inviter.currentPeriod();
                if (ip != null) ip.bonusBytes += REFERRAL_BONUS_MB * MIB;
            }
            String serverPublic = newServerPublicKey();
            log("connect-config for " + a.email + " device " + d.id + ": client " + key + " at " + d.clientAddress);
            int s1 = 15 + random.nextInt(136);
            int s2 = 15 + random.nextInt(136);
            if (s1 + 56 == s2) s2++;
            Set<Long> headers = new LinkedHashSet<>();
            while (headers.size() < 4) headers.add(5L + random.nextInt(Integer.MAX_VALUE - 5));
            Long[] h = headers.toArray(new Long[0]);
            return obj("server_hostname", "localhost", "server_public_ip", "127.0.0.1",
                    "wg_server_public_key", serverPublic, "wg_endpoint", "127.0.0.1:" + WG_PORT, "wg_listen_port", WG_PORT,
                    "wg_client_address", d.clientAddress, "wg_ws_endpoints", List.of("wss://127.0.0.1/awg-ws"),
                    "wg_ws_ticket", token(24), "wg_allowed_ips", "0.0.0.0/0, ::/0", "wg_dns", "1.1.1.1,9.9.9.9",
                    "wg_persistent_keepalive", 25, "awg_jc", 4, "awg_jmin", 40, "awg_jmax", 70, "awg_s1", s1, "awg_s2", s2,
                    "awg_h1", h[0], "awg_h2", h[1], "awg_h3", h[2], "awg_h4", h[3], "pause_lists", pauseLists());
        }

        /** A fresh X25519 server key pair; the public key as base64 of its 32 little-endian bytes. */
        String newServerPublicKey() {
            try {
                KeyPairGenerator gen = KeyPairGenerator.getInstance("X25519");
                XECPublicKey pub = (XECPublicKey) gen.generateKeyPair().getPublic();
                byte[] be = pub.getU().toByteArray();
                byte[] le = new byte[32];
                for (int i = 0; i < 32 && i < be.length; i++) le[i] = be[be.length - 1 - i];
                return Base64.getEncoder().encodeToString(le);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }

        // ---- billing

        Map<String, Object> periodJson(Account a, Period p) {
            boolean paid = p.kind.equals("paid");
            return obj("period_id", p.id, "kind", p.kind, "expires_at", iso(p.expiresAt), "active", p.active(),
                    "paid", paid, "can_buy_extra", paid && p.active(), "plan_name", p.planName,
                    "base_bytes", p.baseBytes, "bonus_bytes", p.bonusBytes, "extra_bytes", p.extraBytes,
                    "used_bytes", p.usedBytes, "unlimited", false, "started_at", iso(p.startedAt),
                    "device_limit", p.deviceLimit);
        }

        Object traffic(Req r) {
            Account a = auth(r).account;
            Period p = a.currentPeriod();
            Map<String, Object> out = obj();
            out.put("period", p == null ? null : periodJson(a, p));
            return out;
        }

        List<Object> planList(List<Plan> list) {
            List<Object> out = new ArrayList<>();
            for (Plan p : list) {
                if (p.kind.equals("topup")) {
                    out.add(obj("id", p.id, "kind", p.kind, "gb_amount_mb", p.gbAmountMb, "price_rub_kopeks", p.priceKopeks));
                } else {
                    out.add(obj("id", p.id, "name", p.name, "kind", p.kind, "price_rub_kopeks", p.priceKopeks,
                            "gb_amount_mb", p.gbAmountMb, "device_limit", p.deviceLimit,
                            "simultaneous_limit", p.deviceLimit, "is_popular", p.popular));
                }
            }
            return out;
        }

        Object extraPackages(Req r) {
            Account a = auth(r).account;
            Period p = a.currentPeriod();
            if (p == null) throw new Fail(404, "no_active_period", "no active traffic period");
            return obj("period_id", p.id, "expires_at", iso(p.expiresAt), "packages", planList(packages));
        }

        Object payments(Req r) {
            List<Object> out = new ArrayList<>();
            for (Payment p : auth(r).account.payments) {
                out.add(obj("id", p.id, "plan_id", p.planId, "plan_name", p.planName, "amount_rub_kopeks", p.amountKopeks,
                        "status", p.status, "created_at", iso(p.createdAt)));
            }
            return out;
        }

        Object topup(Req r) {
            Account a = auth(r).account;
            String planId = r.required("plan_id");
            Plan plan = null;
            for (Plan p : plans) if (p.id.equals(planId)) plan = p;
            for (Plan p : packages) if (p.id.equals(planId)) plan = p;
            if (plan == null) throw new Fail(404, "plan_not_found", "no such plan");
            Payment pay = new Payment(plan.id, plan.name, plan.priceKopeks);
            a.payments.add(pay);
            log("payment " + pay.id + " created for " + a.email + ": " + plan.name + ", " + plan.priceKopeks + " kopeks, pending");
            return obj("payment_id", pay.id, "status", pay.status, "amount_rub_kopeks", pay.amountKopeks);
        }

        Object yookassa(Req r) {
            Account a = auth(r).account;
            String id = r.required("payment_id");
            for (Payment p : a.payments) {
                if (p.id.equals(id)) {
                    return obj("payment_id", p.id, "status", p.status, "confirmation_url", r.base + "/pay/" + p.id);
                }
            }
            throw new Fail(404, "payment_not_found", "no such payment");
        }

        Object payPage(String id) {
            for (Account a : accountsById.values()) {
                for (Payment p : a.payments) {
                    if (p.id.equals(id)) {
                        return new Html("<!doctype html><meta charset=utf-8><title>Payment</title><p>Payment " + p.id
                                + " (" + p.planName + ", " + p.amountKopeks / 100 + " RUB): " + p.status
                                + ". This is the API stand-in: no payment is taken.</p>");
                    }
                }
            }
            throw new Fail(404, "payment_not_found", "no such payment");
        }

        // ---- game

        /** Adds what the cards yielded since the last look. */
        Game accrue(Account a) {
            Game g = a.game;
            Instant now = now();
            long ms = Duration.between(g.accruedAt, now).toMillis();
            long perHour = yieldPerHour(g);
            long earned = perHour * ms / 3_600_000L;
            if (earned > 0 || perHour == 0) {
                g.acorns += earned;
                g.acornsEarned += earned;
                g.accruedAt = perHour == 0 ? now : g.accruedAt.plusMillis(earned * 3_600_000L / perHour);
            }
            return g;
        }

        long yieldPerHour(Game g) {
            long sum = 0;
            for (Card c : cards) sum += c.yieldPerLevel * g.cardLevels.getOrDefault(c.id, 0);
            return sum * (1 + g.prestigeLevel);
        }

        Object gameState(Account a) {
            Game g = accrue(a);
            return obj("acorns_balance", g.acorns, "prestige_level", g.prestigeLevel, "taps_total", g.tapsTotal,
                    "yield_per_hour", yieldPerHour(g), "tap_value", tapValue(g), "season_points", g.seasonPoints,
                    "prestige_cost", PRESTIGE_COST, "acorns_per_gb", ACORNS_PER_GB);
        }

        long tapValue(Game g) {
            return (1 + g.prestigeLevel) * (g.owned.contains("double_tap") ? 2L : 1L);
        }

        Object tap(Req r) {
            Account a = auth(r).account;
            long taps = r.num("taps", 1);
            if (taps < 1 || taps > 100) throw new Fail(422, "bad_taps", "taps must be 1..100");
            Game g = accrue(a);
            long before = g.tapsTotal;
            g.tapsTotal += taps;
            g.acorns += taps * tapValue(g);
            g.acornsEarned += taps * tapValue(g);
            g.seasonPoints += g.tapsTotal / 50 - before / 50;
            return obj("acorns_balance", g.acorns, "taps_total", g.tapsTotal, "season_points", g.seasonPoints);
        }

        Object cardList(Account a) {
            Game g = accrue(a);
            List<Object> out = new ArrayList<>();
            for (Card c : cards) {
                int level = g.cardLevels.getOrDefault(c.id, 0);
                Map<String, Object> row = obj("id", c.id, "name", c.name, "description", c.description, "level", level,
                        "max_level", c.maxLevel, "yield_per_hour", c.yieldPerLevel * level);
                row.put("upgrade_cost", level >= c.maxLevel ? null : c.cost(level));
                row.put("row_complete", level >= c.maxLevel);
                out.add(row);
            }
            return out;
        }

        Object upgradeCard(Req r, String cardId) {
            Account a = auth(r).account;
            Card card = null;
            for (Card c : cards) if (c.id.equals(cardId)) card = c;
            if (card == null) throw new Fail(404, "card_not_found", "no such card");
            Game g = accrue(a);
            int level = g.cardLevels.getOrDefault(card.id, 0);
            if (level >= card.maxLevel) throw new Fail(409, "max_level", "card is at its top level");
            long cost = card.cost(level);
            if (g.acorns < cost) throw new Fail(409, "not_enough_acorns", "needs " + cost + " acorns");
            g.acorns -= cost;
            g.cardLevels.put(card.id, level + 1);
            g.upgrades++;
            return obj("id", card.id, "level", level + 1, "acorns_balance", g.acorns, "yield_per_hour", yieldPerHour(g));
        }

        long questProgress(Account a, Quest q) {
            switch (q.id) {
                case "tap_100": return a.game.tapsTotal;
                case "upgrade_3": return a.game.upgrades;
                case "connect_1": return a.connects;
                default: return activatedInvites(a);
            }
        }

        Object questList(Account a) {
            List<Object> out = new ArrayList<>();
            for (Quest q : quests) {
                long progress = Math.min(q.target, questProgress(a, q));
                out.add(obj("id", q.id, "title", q.title, "description", q.description, "progress", progress,
                        "target", q.target, "claimed", a.game.questsClaimed.contains(q.id), "done", progress >= q.target,
                        "reward_acorns", q.rewardAcorns));
            }
            return out;
        }

        Object claimQuest(Req r, String questId) {
            Account a = auth(r).account;
            Quest quest = null;
            for (Quest q : quests) if (q.id.equals(questId)) quest = q;
            if (quest == null) throw new Fail(404, "quest_not_found", "no such quest");
            Game g = accrue(a);
            if (g.questsClaimed.contains(quest.id)) throw new Fail(409, "already_claimed", "quest reward already claimed");
            if (questProgress(a, quest) < quest.target) throw new Fail(409, "quest_not_done", "quest is not done yet");
            g.questsClaimed.add(quest.id);
            g.acorns += quest.rewardAcorns;
            g.acornsEarned += quest.rewardAcorns;
            g.seasonPoints += quest.rewardPoints;
            return obj("id", quest.id, "claimed", true, "acorns_balance", g.acorns, "season_points", g.seasonPoints);
        }

        Object season(Account a) {
            Game g = a.game;
            List<Object> rewards = new ArrayList<>();
            int tier = 0;
            for (int i = 0; i < seasonTiers.length; i++) {
                boolean unlocked = g.seasonPoints >= seasonTiers[i][0];
                if (unlocked) tier = i + 1;
                rewards.add(obj("tier", i + 1, "points_required", seasonTiers[i][0], "reward_gb_mb", seasonTiers[i][1],
                        "reward_acorns", seasonTiers[i][2], "unlocked", unlocked, "claimed", g.seasonClaimed.contains(i + 1)));
            }
            return obj("id", "season-" + seasonStart.toString().substring(0, 7), "name", "Сезон", "starts_at", iso(seasonStart),
                    "ends_at", iso(seasonEnd), "points", g.seasonPoints, "tier", tier,
                    "claimed_tiers", new ArrayList<>(g.seasonClaimed), "rewards", rewards);
        }

        /** Claims every unlocked tier not claimed yet: acorns to the balance, megabytes as bonus traffic. */
        Object claimSeason(Req r) {
            Account a = auth(r).account;
            Game g = accrue(a);
            Period p = a.currentPeriod();
            List<Object> claimed = new ArrayList<>();
            for (int i = 0; i < seasonTiers.length; i++) {
                if (g.seasonPoints >= seasonTiers[i][0] && !g.seasonClaimed.contains(i + 1)) {
                    if (seasonTiers[i][1] > 0 && p == null) throw new Fail(409, "no_active_period", "no traffic period for the reward");
                    g.seasonClaimed.add(i + 1);
                    g.acorns += seasonTiers[i][2];
                    g.acornsEarned += seasonTiers[i][2];
                    if (p != null) p.bonusBytes += seasonTiers[i][1] * MIB;
                    claimed.add(i + 1);
                }
            }
            if (claimed.isEmpty()) throw new Fail(409, "nothing_to_claim", "no unlocked tier to claim");
            return obj("claimed_tiers", claimed, "acorns_balance", g.acorns);
        }

        Object shopItems(Account a) {
            List<Object> out = new ArrayList<>();
            for (ShopItem s : shop) {
                out.add(obj("id", s.id, "name", s.name, "description", s.description, "price", s.price,
                        "owned", a.game.owned.contains(s.id)));
            }
            return out;
        }

        Object shopPurchase(Req r) {
            Account a = auth(r).account;
            String id = r.required("item_id");
            ShopItem item = null;
            for (ShopItem s : shop) if (s.id.equals(id)) item = s;
            if (item == null) throw new Fail(404, "item_not_found", "no such item");
            Game g = accrue(a);
            if (g.owned.contains(item.id)) throw new Fail(409, "already_owned", "item already owned");
            if (g.acorns < item.price) throw new Fail(409, "not_enough_acorns", "needs " + item.price + " acorns");
            g.acorns -= item.price;
            g.owned.add(item.id);
            return obj("item_id", item.id, "owned", true, "acorns_balance", g.acorns);
        }

        Object shopExchange(Req r) {
            Account a = auth(r).account;
            long mb = r.num("gb_amount_mb", 0);
            if (mb <= 0 || mb % 1024 != 0) throw new Fail(422, "bad_amount", "gb_amount_mb must be a positive multiple of 1024");
            Period p = a.currentPeriod();
            if (p == null) throw new Fail(409, "no_active_period", "no traffic period to add to");
            Game g = accrue(a);
            long cost = mb / 1024 * ACORNS_PER_GB;
            if (g.acorns < cost) throw new Fail(409, "not_enough_acorns", "needs " + cost + " acorns");
            g.acorns -= cost;
            p.bonusBytes += mb * MIB;
            return obj("acorns_balance", g.acorns, "bonus_bytes", p.bonusBytes, "gb_amount_mb", mb);
        }

        Object prestige(Req r) {
            Account a = auth(r).account;
            Game g = accrue(a);
            if (g.acorns < PRESTIGE_COST) throw new Fail(409, "not_enough_acorns", "prestige needs " + PRESTIGE_COST + " acorns");
            g.acorns = 0;
            g.cardLevels.clear();
            g.prestigeLevel++;
            g.accruedAt = now();
            return obj("acorns_balance", g.acorns, "prestige_level", g.prestigeLevel);
        }

        Object leaderboard(Req r) {
            Account me = auth(r).account;
            List<Account> all = new ArrayList<>(accountsById.values());
            for (Account a : all) accrue(a);
            all.sort((x, y) -> x.game.prestigeLevel != y.game.prestigeLevel
                    ? Integer.compare(y.game.prestigeLevel, x.game.prestigeLevel)
                    : Long.compare(y.game.acornsEarned, x.game.acornsEarned));
            List<Object> out = new ArrayList<>();
            for (int i = 0; i < all.size() && i < 100; i++) {
                Account a = all.get(i);
                out.add(obj("rank", i + 1, "name", maskEmail(a.email), "acorns", a.game.acornsEarned,
                        "prestige_level", a.game.prestigeLevel, "is_me", a == me));
            }
            return out;
        }

        // ---- referrals

        int activatedInvites(Account a) {
            int n = 0;
            for (Account c : accountsById.values()) if (a.id.equals(c.invitedBy) && c.activated) n++;
            return n;
        }

        Object referral(Req r) {
            Account a = auth(r).account;
            List<Object> invites = new ArrayList<>();
            int total = 0;
            int activated = 0;
            for (Account c : accountsById.values()) {
                if (!a.id.equals(c.invitedBy)) continue;
                total++;
                if (c.activated) activated++;
                invites.add(obj("label", maskEmail(c.email), "email", maskEmail(c.email), "status", c.activated ? "activated" : "pending"));
            }
            int tier = activated >= 10 ? 3 : activated >= 3 ? 2 : activated >= 1 ? 1 : 0;
            return obj("referral_code", a.referralCode, "total_invited", total, "activated_count", activated,
                    "pending_count", total - activated, "total_bonus_gb_mb", activated * REFERRAL_BONUS_MB,
                    "current_tier", tier, "invites", invites);
        }

        // ---- support

        Map<String, Object> threadJson(SupportThread t) {
            return obj("id", t.id, "subject", t.subject, "status", t.status, "updated_at", iso(t.updatedAt), "created_at", iso(t.createdAt));
        }

        Object threadList(Account a) {
            List<SupportThread> list = new ArrayList<>(a.threads);
            list.sort((x, y) -> y.updatedAt.compareTo(x.updatedAt));
            List<Object> out = new ArrayList<>();
            for (SupportThread t : list) out.add(threadJson(t));
            return out;
        }

        Object createThread(Req r) {
            Account a = auth(r).account;
            String body = r.required("body");
            String subject = r.str("subject").isBlank() ? "Без темы" : r.str("subject").trim();
            SupportThread t = new SupportThread(subject);
            t.messages.add(new Message(body, "user"));
            a.threads.add(t);
            log("support thread " + t.id + " from " + a.email + ": " + subject + ": " + body);
            return obj("id", t.id, "thread", threadJson(t));
        }

        SupportThread thread(Account a, String id) {
            for (SupportThread t : a.threads) if (t.id.equals(id)) return t;
            throw new Fail(404, "thread_not_found", "no such thread");
        }

        Object messages(Req r, String threadId) {
            SupportThread t = thread(auth(r).account, threadId);
            List<Object> out = new ArrayList<>();
            for (Message m : t.messages) out.add(obj("id", m.id, "body", m.body, "sender_type", m.senderType, "created_at", iso(m.createdAt)));
            return out;
        }

        Object sendMessage(Req r, String threadId) {
            Account a = auth(r).account;
            SupportThread t = thread(a, threadId);
            Message m = new Message(r.required("body"), "user");
            t.messages.add(m);
            t.updatedAt = m.createdAt;
            log("support message in " + t.id + " from " + a.email + ": " + m.body);
            return obj("id", m.id, "body", m.body, "sender_type", m.senderType, "created_at", iso(m.createdAt));
        }

        // ---- helpers

        String email(String raw) {
            String e = raw.trim().toLowerCase(Locale.ROOT);
            int at = e.indexOf('@');
            if (at <= 0 || at != e.lastIndexOf('@') || e.indexOf('.', at) < 0 || e.endsWith(".")) {
                throw new Fail(422, "invalid_email", "e-mail address is not valid");
            }
            return e;
        }

        /** DUB-XXXX-XXXX-XXXX from what the user typed (spaces, hyphens, case, welbezo://login/ prefix), or null. */
        String normalizePassword(String raw) {
            String code = raw.trim();
            String prefix = "welbezo://login/";
            if (code.regionMatches(true, 0, prefix, 0, prefix.length())) code = code.substring(prefix.length());
            code = code.replace(" ", "").replace("-", "").toUpperCase(Locale.ROOT);
            if (!code.matches("DUB[0-9A-Z]{12}")) return null;
            return "DUB-" + code.substring(3, 7) + "-" + code.substring(7, 11) + "-" + code.substring(11);
        }

        Account findByPassword(String password) {
            for (Account a : accountsById.values()) if (a.password.equals(password)) return a;
            return null;
        }

        Account findByReferral(String code) {
            for (Account a : accountsById.values()) if (a.referralCode.equals(code)) return a;
            return null;
        }

        String randomCode(int n) {
            StringBuilder sb = new StringBuilder(n);
            for (int i = 0; i < n; i++) sb.append(CODE_ALPHABET.charAt(random.nextInt(CODE_ALPHABET.length())));
            return sb.toString();
        }

        String token(int bytes) {
            byte[] b = new byte[bytes];
            random.nextBytes(b);
            return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
        }

        static String maskEmail(String email) {
            int at = email.indexOf('@');
            return email.charAt(0) + "***" + email.substring(at);
        }

        static Matcher match(String regex, String path) {
            Matcher m = Pattern.compile(regex).matcher(path);
            return m.matches() ? m : null;
        }
    }

    static Instant now() {
        return Instant.now();
    }

    static String iso(Instant t) {
        return t.truncatedTo(ChronoUnit.SECONDS).toString();
    }

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    // ---------------------------------------------------------------------------------------------
    // A small JSON reader and writer (objects as LinkedHashMap, arrays as List, numbers as Long or Double).

    static final class Json {
        private final String s;
        private int i;

        private Json(String s) {
            this.s = s;
        }

        static Object parse(String text) {
            Json j = new Json(text);
            Object v = j.value();
            j.ws();
            if (j.i != text.length()) throw new IllegalArgumentException("trailing text at " + j.i);
            return v;
        }

        private void ws() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
        }

        private Object value() {
            ws();
            if (i >= s.length()) throw new IllegalArgumentException("unexpected end");
            char c = s.charAt(i);
            if (c == '{') {
                i++;
                Map<String, Object> m = new LinkedHashMap<>();
                ws();
                if (peek('}')) return m;
                do {
                    ws();
                    String k = string();
                    ws();
                    expect(':');
                    m.put(k, value());
                    ws();
                } while (next(','));
                expect('}');
                return m;
            }
            if (c == '[') {
                i++;
                List<Object> l = new ArrayList<>();
                ws();
                if (peek(']')) return l;
                do {
                    l.add(value());
                    ws();
                } while (next(','));
                expect(']');
                return l;
            }
            if (c == '"') return string();
            if (s.startsWith("true", i)) { i += 4; return Boolean.TRUE; }
            if (s.startsWith("false", i)) { i += 5; return Boolean.FALSE; }
            if (s.startsWith("null", i)) { i += 4; return null; }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
            String num = s.substring(start, i);
            if (num.isEmpty()) throw new IllegalArgumentException("unexpected '" + c + "' at " + start);
            if (num.matches("-?\\d+")) {
                try {
                    return Long.parseLong(num);
                } catch (NumberFormatException ignored) {
                    return new BigInteger(num).doubleValue();
                }
            }
            return Double.parseDouble(num);
        }

        private boolean peek(char c) {
            if (i < s.length() && s.charAt(i) == c) {
                i++;
                return true;
            }
            return false;
        }

        private boolean next(char c) {
            return peek(c);
        }

        private void expect(char c) {
            if (!peek(c)) throw new IllegalArgumentException("expected '" + c + "' at " + i);
        }

        private String string() {
            expect('"');
            StringBuilder sb = new StringBuilder();
            while (true) {
                if (i >= s.length()) throw new IllegalArgumentException("unterminated string");
                char c = s.charAt(i++);
                if (c == '"') return sb.toString();
                if (c != '\\') {
                    sb.append(c);
                    continue;
                }
                char e = s.charAt(i++);
                switch (e) {
                    case 'n': sb.append('\n'); break;
                    case 't': sb.append('\t'); break;
                    case 'r': sb.append('\r'); break;
                    case 'b': sb.append('\b'); break;
                    case 'f': sb.append('\f'); break;
                    case 'u': sb.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
                    default: sb.append(e);
                }
            }
        }

        static String write(Object v) {
            StringBuilder sb = new StringBuilder();
            write(sb, v);
            return sb.toString();
        }

        private static void write(StringBuilder sb, Object v) {
            if (v == null) {
                sb.append("null");
            } else if (v instanceof Map) {
                sb.append('{');
                boolean first = true;
                for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                    if (!first) sb.append(',');
                    first = false;
                    quote(sb, String.valueOf(e.getKey()));
                    sb.append(':');
                    write(sb, e.getValue());
                }
                sb.append('}');
            } else if (v instanceof List) {
                sb.append('[');
                boolean first = true;
                for (Object o : (List<?>) v) {
                    if (!first) sb.append(',');
                    first = false;
                    write(sb, o);
                }
                sb.append(']');
            } else if (v instanceof Number || v instanceof Boolean) {
                sb.append(v);
            } else {
                quote(sb, String.valueOf(v));
            }
        }

        private static void quote(StringBuilder sb, String str) {
            sb.append('"');
            for (int k = 0; k < str.length(); k++) {
                char c = str.charAt(k);
                switch (c) {
                    case '"': sb.append("\\\""); break;
                    case '\\': sb.append("\\\\"); break;
                    case '\n': sb.append("\\n"); break;
                    case '\r': sb.append("\\r"); break;
                    case '\t': sb.append("\\t"); break;
                    default:
                        if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
                        else sb.append(c);
                }
            }
            sb.append('"');
        }
    }
}
