/*
 * Keeps one process-wide snapshot of the signed-in account and its plan traffic in static fields
 * and exposes it to Compose screens. refresh starts a daemon thread that calls the account
 * endpoint and then the billing-traffic endpoint. Each result goes through a Fetch continuation
 * that hops to the main looper, drops the result if the session generation changed, and stores it
 * with record or recordTraffic. Every write path ends in bump, which increments TICK so that
 * composables that called watch recompose and reread the getters. inFlight and fetchedAt throttle
 * refresh, and reset clears everything.
 */
package ru.welbezo.app.ui;

import androidx.compose.ui.text.font.FontWeight;
import kotlin.coroutines.intrinsics.CoroutineSingletons;

import androidx.compose.runtime.SnapshotStateKt;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ScopeUpdateScope;

import kotlin.Unit;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

import androidx.compose.ui.Modifier;


import kotlin.jvm.functions.Function2;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import ru.welbezo.app.ApiClient;
import ru.welbezo.app.DubnaApp;
import ru.welbezo.app.ui.theme.AcornFonts;

/**
 * Сводка по аккаунту. Повторный запрос разрешается не чаще чем раз в тридцать секунд.
 */
public final class AccountSummary {
    private AccountSummary() {}

    /**
     * Compared against System.currentTimeMillis() - fetchedAt. fetchedAt is set when a request
     * starts and again when an account body is recorded, so a failed request still blocks retries
     * for this long.
     */
    static final long REFRESH_MS = 30000L;
    /**
     * Compose state read by current() and row(). record and reset set it to null, and row draws
     * nothing unless it holds a String.
     */
    static final MutableState LABEL = SnapshotStateKt.mutableStateOf(null, SnapshotStateKt.structuralEqualityPolicy());

    /**
     * Change counter whose value means nothing beyond changing: bump increments it and watch reads
     * it, so the reading scope recomposes.
     */
    static final MutableState TICK = SnapshotStateKt.mutableStateOf(Integer.valueOf(0), SnapshotStateKt.structuralEqualityPolicy());
    /**
     * True from refresh until one of three things happens: the account Fetch runs on the main
     * thread, the account call throws, or reset runs. While it is set, refresh returns at once.
     */
    private static volatile boolean inFlight;
    private static volatile long fetchedAt;

    private static volatile String mail = "";
    private static volatile String plan = "";
    private static volatile String created = "";
    /**
     * Counts and megabyte sizes use -1 for unknown. label shows the device part only when the
     * limit is positive.
     */
    private static volatile int deviceLimit = -1;
    private static volatile int activeDevices = -1;
    private static volatile int gbTotalMb = -1;
    private static volatile int gbLeftMb = -1;
    /** Сырая строка created_at из ответа об аккаунте. */
    private static volatile String createdRaw = "";
    /** Период тарифа из последнего ответа о трафике. */
    private static volatile Period period;
    /**
     * Set from the account type in record and raised to true by recordTraffic when the period is
     * unlimited. It can also be written directly through setUnlimited.
     */
    private static volatile boolean unlimited;
    static final long TEXT_SECONDARY = 4288256409L;

    /** Период тарифа из ответа о трафике. */
    public static final class Period {
        public final boolean active;
        public final boolean paid;
        public final long startedAt;
        public final long expiresAt;
        public final int deviceLimit;
        public final long quotaBytes;
        public final long bonusBytes;
        public final long usedBytes;
        public final boolean unlimited;
        public final String planName;

        /**
         * Reads every field with org.json opt defaults, so missing keys never throw. Byte amounts
         * are clamped at zero before use.
         */
        Period(JSONObject node) {
            // When the paid flag is absent, the period counts as paid only if kind equals "paid".
            paid = node.optBoolean("paid", "paid".equals(node.optString("kind", "")));
            active = node.optBoolean("active", false);
            startedAt = instant(node.optString("started_at", ""));
            expiresAt = instant(node.optString("expires_at", ""));
            deviceLimit = node.optInt("device_limit", 0);
            bonusBytes = Math.max(0L, node.optLong("bonus_bytes", 0L));
            // Total quota is base + bonus + extra after each one is clamped. For example, base
            // 1000, bonus -50 and extra 200 give 1000 + 0 + 200 = 1200.
            quotaBytes = Math.max(0L, node.optLong("base_bytes", 0L))
                    + bonusBytes
                    + Math.max(0L, node.optLong("extra_bytes", 0L));
            usedBytes = Math.max(0L, node.optLong("used_bytes", 0L));
            unlimited = node.optBoolean("unlimited", false);
            String raw = node.optString("plan_name", "");
            // A JSON null makes optString return the text "null", which is mapped to an empty plan
            // name.
            planName = "null".equals(raw) ? "" : raw;
        }
    }

    /**
     * Holds the last period from recordTraffic. It is null when none was received, when the
     * response had no period object, or after reset.
     */
    public static Period period() {
        return period;
    }

    /** Первые 19 символов даты вида «yyyy-MM-ddTHH:mm:ss» как UTC → epoch-мс; 0, если разобрать не удалось. */
    static long instant(String raw) {
        // Fractions of seconds and zone suffixes past those characters are dropped, so the time is
        // always read as UTC.
        if (raw == null || raw.length() < 19) return 0L;
        try {
            // A new formatter is made on each call because SimpleDateFormat instances are not
            // thread-safe.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date parsed = format.parse(raw.substring(0, 19));
            return parsed != null ? parsed.getTime() : 0L;
        } catch (Exception ignore) {
            // Parse errors and any other exception turn into 0, the same value used for a missing
            // date.
            return 0L;
        }
    }

    /** Момент регистрации в epoch-мс. */
    public static long createdAt() {
        // Parses the raw created_at kept by record. It gives 0 before record runs and after reset.
        return instant(createdRaw);
    }

    /** Период тарифа из ответа о трафике. */
    static void recordTraffic(JSONObject node) {
        try {
            // A null node, or one without a period object, clears the stored period.
            JSONObject slice = node == null ? null : node.optJSONObject("period");
            period = slice != null ? new Period(slice) : null;
            // Only ever raises unlimited; a limited period leaves an earlier true value in place.
            if (period != null && period.unlimited) unlimited = true;
            bump();
        } catch (RuntimeException ignore) {}
    }

    /**
     * Подпись типа аккаунта для экранов: известные типы переводятся, остальные — с заглавной буквы.
     * Пусто или null → null.
     */
    public static String typeName(String raw) {
        // Example: "  premium " trims to "premium" and becomes "Premium". "EMAIL" matches
        // case-insensitively and gives the translated mail label.
        if (raw == null) return null;
        String trimmed = raw.trim();
        if (trimmed.isEmpty()) return null;
        if (trimmed.equalsIgnoreCase("email")) return UiStrings.t("Почта");
        if (trimmed.equalsIgnoreCase("tester")) return UiStrings.t("Тестер");
        return Character.toUpperCase(trimmed.charAt(0)) + trimmed.substring(1);
    }

    /** Слово «устройств» в форме, согласованной с числом. */
    public static String devicesWord(int limit) {
        // Picks "устройства" for numbers ending in 1 except those ending in 11, and "устройств"
        // otherwise. So 21 gives "устройства", while 11 and 5 give "устройств".
        int lastTwo = limit % 100;
        return limit % 10 == 1 && lastTwo != 11 ? UiStrings.t("устройства") : UiStrings.t("устройств");
    }

    /** Подпись «Тип аккаунта: …» с числом устройств, если лимит известен. */
    public static String label(String rawAccountType, int activeDevices, int deviceLimit) {
        String typeName = typeName(rawAccountType);
        if (typeName == null) return null;
        String line = UiStrings.t("Тип аккаунта: ") + typeName;
        // Example: type tester, 3 active and limit 5 join as the prefix, the type label, " · 3", "
        // из ", "5" and the word chosen for 5, with each text part passed through UiStrings.t. An
        // unknown active count of -1 prints as 0.
        if (deviceLimit > 0) {
            line += " · " + Math.max(0, activeDevices) + UiStrings.t(" из ") + deviceLimit
                    + " " + UiStrings.t(devicesWord(deviceLimit));
        }
        return line;
    }

    /** Подпись по полям аккаунта; null, если типа аккаунта нет. */
    public static String label(JSONObject node) {
        // JSON null is checked separately because optString would turn it into the text "null" and
        // yield a type label.
        if (node == null || !node.has("account_type") || node.isNull("account_type")) return null;
        int active = node.optInt("active_devices", -1);
        // Falls back to active_devices_count when active_devices is missing or negative. record
        // uses the two keys in the opposite order.
        if (active < 0) active = node.optInt("active_devices_count", -1);
        return label(node.optString("account_type"), active, node.optInt("device_limit", -1));
    }

    public static boolean unlimited() {
        return unlimited;
    }

    public static void setUnlimited(boolean value) {
        unlimited = value;
    }

    /** Текущая подпись; null, пока её нет. */
    public static String current() {
        Object value = LABEL.getValue();
        return value instanceof String ? (String) value : null;
    }

    /** Читает счётчик, чтобы подписаться на изменения сводки. */
    public static void watch() {
        // Call this from a composable: reading the state value registers the current scope, so any
        // later bump recomposes it.
        TICK.getValue();
    }

    /** Забыть данные аккаунта, например при выходе из учётной записи. */
    public static void reset() {
        // Clearing inFlight and fetchedAt lets the next refresh start at once instead of waiting
        // for a pending request or the throttle window.
        inFlight = false;
        fetchedAt = 0L;
        created = "";
        createdRaw = "";
        plan = "";
        mail = "";
        gbTotalMb = gbLeftMb = -1;
        activeDevices = deviceLimit = -1;
        unlimited = false;
        period = null;
        LABEL.setValue(null);
        bump();
    }

    /** Увеличивает счётчик, чтобы подписанные экраны перечитали данные. */
    private static void bump() {
        Object now = TICK.getValue();
        // Falls back to 0 if the state holds anything other than an Integer, so the counter
        // restarts at 1.
        int current = now instanceof Integer ? (Integer) now : 0;
        TICK.setValue(current + 1);
    }

    /**
     * Stores the account response. A null body sets each field to empty or -1 instead of leaving
     * older values.
     */
    public static void record(JSONObject body) {
        try {
            // Replaces unlimited with the tester flag; a later recordTraffic can still raise it
            // from the period.
            unlimited = body != null && "tester".equalsIgnoreCase(body.optString("account_type"));
            mail = body == null ? "" : body.optString("email", "");
            deviceLimit = body == null ? -1 : body.optInt("device_limit", -1);
            // Prefers active_devices_count, then falls back to active_devices, then to -1.
            activeDevices = body == null ? -1 : body.optInt("active_devices_count", body.optInt("active_devices", -1));
            createdRaw = body == null ? "" : body.optString("created_at", "");
            // created keeps only the leading date part, while createdRaw keeps the full string for
            // createdAt.
            created = date(createdRaw);
            LABEL.setValue(null);
            bump();
            // Stamps the time again so that the throttle window counts from when the data arrived.
            fetchedAt = System.currentTimeMillis();
        } catch (RuntimeException ignore) {}
    }

    /** Имя тарифа; пусто, если неизвестно. */
    public static void notePlan(String value) {
        // Null becomes empty, so plan() never returns null.
        plan = value == null ? "" : value;
        bump();
    }

    /** Общий объём и остаток трафика из ответа о статусе. */
    public static void noteStatus(JSONObject body) {
        if (body == null) return;
        // Each value falls back to -1 when its key is missing.
        gbTotalMb = body.optInt("gb_total_mb", -1);
        gbLeftMb = body.optInt("gb_remaining_mb", -1);
        // Объём тарифа, если он есть, заменяет общий объём.
        int planGb = body.optInt("plan_gb_mb", -1);
        // Example: gb_total_mb 5000 with plan_gb_mb 10240 leaves a total of 10240. A plan_gb_mb of
        // 0 or a missing key keeps 5000.
        if (planGb > 0) gbTotalMb = planGb;
        bump();
    }

    /** Дата «yyyy-MM-dd» из начала строки; иначе пусто. */
    private static String date(String raw) {
        if (raw == null) return "";
        raw = raw.trim();
        // Only the dash positions are checked, not the digits. Any string with dashes at indexes 4
        // and 7 yields its first ten characters.
        if (raw.length() >= 10 && raw.charAt(4) == '-' && raw.charAt(7) == '-') {
            return raw.substring(0, 10);
        }
        return "";
    }

    public static String mail() {
        return mail == null ? "" : mail;
    }

    public static String plan() {
        return plan == null ? "" : plan;
    }

    public static int deviceLimit() {
        return deviceLimit;
    }

    public static int activeDevices() {
        return activeDevices;
    }

    public static int gbTotalMb() {
        return gbTotalMb;
    }

    public static int gbLeftMb() {
        return gbLeftMb;
    }

    public static String created() {
        return created == null ? "" : created;
    }

    private static final int ROW_GROUP = 1511918593;
    private static final int TEXT_DEFAULTS = 117648;

    /** Строка с подписью аккаунта; пока подписи нет, ничего не выводит. */
    public static void row(Composer $composer, final float paddingH) {
        // The restart group lets Compose rerun only this row, through the Restart callback
        // registered below.
        Composer $composer2 = $composer.startRestartGroup(ROW_GROUP);
        final String text = current();
        // The replace group wraps the optional text so that its presence or absence is tracked as
        // one unit.
        $composer2.startReplaceGroup(1511918594);
        if (text != null) {
            Bridge.text(text, Bridge.padding(Modifier.Companion, paddingH, 6.0f, paddingH, 2.0f), BrandBadges.color(TEXT_SECONDARY), 14.0f, new FontWeight(500), AcornFonts.INSTANCE.getSans(), 19.0f, 1, true, 2, 0, $composer2, 0, 0);
        }
        $composer2.endReplaceGroup();
        // endRestartGroup returns null when nothing read in this scope can trigger recomposition.
        // Otherwise the scope gets a callback that redraws with the same padding.
        ScopeUpdateScope it = $composer2.endRestartGroup();
        if (it != null) {
            it.updateScope(new Restart(paddingH));
        }
    }

    /**
     * Recompose callback for row. It ignores the changed argument and reruns row with the stored
     * padding.
     */
    static final class Restart implements Function2 {
        private final float paddingH;

        Restart(final float paddingH) {
            this.paddingH = paddingH;
        }

        @Override
        public Object invoke(Object $composer, Object changed) {
            AccountSummary.row((Composer) $composer, paddingH);
            return Unit.INSTANCE;
        }
    }

    /** Запросить сводку аккаунта и трафик тарифа в фоне, не чаще раза в {@link #REFRESH_MS}. */
    public static synchronized void refresh(final DubnaApp app) {
        // Synchronized so that two callers cannot both pass the inFlight and throttle checks
        // before the flag is set.
        if (app == null || inFlight) return;
        if (System.currentTimeMillis() - fetchedAt < REFRESH_MS) return;  // недавно уже запрашивали
        inFlight = true;
        // Set before the network call, so even a request that fails blocks retries for REFRESH_MS.
        fetchedAt = System.currentTimeMillis();
        // The generation captured now is compared on delivery, so responses for a session that has
        // since changed are discarded.
        final long generation = SessionUi.generation();
        final ApiClient api = app.getApi();
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                Fetch fetch = new Fetch(generation, false);
                try {
                    // A suspending call either returns its result at once, or returns
                    // COROUTINE_SUSPENDED and later resumes fetch itself. Only the direct case
                    // needs this manual resumeWith.
                    Object out = api.account(fetch);
                    if (out != CoroutineSingletons.COROUTINE_SUSPENDED) fetch.resumeWith(out);
                } catch (Throwable ignore) {
                    // resumeWith не будет вызван — снимаем флаг сами.
                    inFlight = false;
                }
                // Трафик тарифа — отдельным запросом.
                Fetch traffic = new Fetch(generation, true);
                try {
                    // Runs on the same thread after the account call returns or suspends. Its
                    // failures are swallowed and never touch inFlight.
                    Object out = api.billingTraffic(traffic);
                    if (out != CoroutineSingletons.COROUTINE_SUSPENDED) traffic.resumeWith(out);
                } catch (Throwable ignore) {}
            }
        }, "account-summary");
        // A daemon thread, so a pending request does not keep the process alive.
        worker.setDaemon(true);
        worker.start();
    }

    /**
     * Продолжение запроса: результат обрабатывается на главном потоке, если сессия не сменилась.
     * {@code inFlight} снимает только запрос сводки.
     */
    static final class Fetch implements Continuation {
        /**
         * Session generation captured by refresh; a mismatch on the main thread drops the result.
         */
        private final long generation;
        /**
         * Picks the handler for the result: recordTraffic when true, record otherwise.
         */
        private final boolean traffic;

        Fetch(long generation, boolean traffic) {
            this.generation = generation;
            this.traffic = traffic;
        }

        @Override
        public CoroutineContext getContext() {
            return EmptyCoroutineContext.INSTANCE;
        }

        @Override
        public void resumeWith(Object outcome) {
            // Posting to the main looper means every store into the static fields and Compose
            // state runs on the main thread.
            Handler main = new Handler(Looper.getMainLooper());
            main.post(new Runnable() {
                @Override
                public void run() {
                    if (generation != SessionUi.generation()) return;
                    if (traffic) {
                        if (outcome instanceof JSONObject) recordTraffic((JSONObject) outcome);
                    } else {
                        if (outcome instanceof JSONObject) record((JSONObject) outcome);
                        // Cleared even when the outcome is not a JSONObject, such as a failure
                        // result, so refresh can run again once the throttle window passes.
                        inFlight = false;
                    }
                }
            });
        }
    }
}
