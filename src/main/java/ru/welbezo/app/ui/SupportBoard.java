/*
 * Holds the support chat in static state shared by the chat screen and worker threads: the current
 * thread id, a list of Note messages, and in-flight and failure flags. Each request runs on a
 * daemon thread that calls a suspending ApiClient method with a Fetch continuation. Fetch handles
 * the result on the main looper, chaining THREADS, CREATE or SEND into a MESSAGES load that
 * replaces the list. Readers call watch to subscribe, and each state change calls bump. listen
 * starts an 8-second poll and stop cancels it.
 */
package ru.welbezo.app.ui;

import androidx.compose.runtime.SnapshotStateKt;
import androidx.compose.runtime.MutableState;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

import kotlin.coroutines.intrinsics.CoroutineSingletons;

import kotlin.Result;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.welbezo.app.ApiClient;
import ru.welbezo.app.DubnaApp;

/** Support chat state: the current thread, its messages and the polling around them. */
public final class SupportBoard {

    /**
     * Serves both as the poll interval and as the window in which open skips a reload after a
     * finished load.
     */
    private static final long REFRESH_MS = 8_000L;
    private static final int THREADS = 1, MESSAGES = 2, CREATE = 3, SEND = 4;

    static final class Note {
        final String body;
        final boolean mine;
        final long at;
        Note(String body, boolean mine, long at) {
            this.body = body; this.mine = mine; this.at = at;
        }
    }

    /**
     * Counter used only for invalidation: composables that read it through watch recompose
     * whenever bump stores the next value.
     */
    static final MutableState TICK = SnapshotStateKt.mutableStateOf(0, SnapshotStateKt.structuralEqualityPolicy());
    private static final ArrayList<Note> NOTES = new ArrayList<>();
    /**
     * Empty until a thread is known; it decides CREATE versus SEND and THREADS versus MESSAGES.
     */
    private static volatile String threadId = "";
    /**
     * Text of the last send, kept until a MESSAGES load succeeds so rememberMessages can keep
     * showing it.
     */
    private static volatile String outgoing = "";
    /**
     * Set from launch until a chain of requests ends; open, send and POLL start nothing while it
     * is set.
     */
    private static volatile boolean inFlight;
    private static volatile boolean failed;
    /**
     * Time of the last finished load; it is 0 at start, so the first open always fetches.
     */
    private static volatile long fetchedAt;
    private static volatile DubnaApp app;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /**
     * Skips a tick while a request is running but always reschedules itself, so it keeps running
     * until stop removes it.
     */
    private static final Runnable POLL = new Runnable() {
        @Override public void run() {
            DubnaApp a = app;
            if (a != null && !inFlight) {
                launch(a, threadId.isEmpty() ? THREADS : MESSAGES, null);
            }
            MAIN.postDelayed(this, REFRESH_MS);
        }
    };

    private SupportBoard() {}

    public static void watch() { TICK.getValue(); }

    public static int count() { return NOTES.size(); }

    public static Note note(int i) { return NOTES.get(i); }

    public static boolean loading() { return inFlight && NOTES.isEmpty(); }

    public static boolean busy() { return inFlight; }

    /** Keeps the chat fresh while its screen is on: a visible chat refreshes on a short poll. */
    public static void listen(DubnaApp a) {
        if (a == null) return;
        app = a;
        open(a);
        // Removing before posting leaves a single pending POLL even when listen is called
        // repeatedly.
        MAIN.removeCallbacks(POLL);
        MAIN.postDelayed(POLL, REFRESH_MS);
    }

    public static void stop() {
        MAIN.removeCallbacks(POLL);
    }

    public static boolean failed() { return failed; }

    public static void open(DubnaApp a) {
        if (a == null) return;
        app = a;
        if (inFlight) return;
        // A load finished at time t makes open do nothing until t + 8000 ms.
        if (System.currentTimeMillis() - fetchedAt < REFRESH_MS) return;
        launch(a, THREADS, null);
    }

    public static void send(DubnaApp a, String text) {
        if (a == null || text == null) return;
        String value = text.trim();
        // Blank text, or text sent while a request is running, is dropped.
        if (value.isEmpty() || inFlight) return;
        app = a;
        failed = false;
        outgoing = value;
        // The message appears at once as a local note marked mine, before any request is made.
        NOTES.add(new Note(value, true, System.currentTimeMillis()));
        bump();
        launch(a, threadId.isEmpty() ? CREATE : SEND, value);
    }

    private static void launch(DubnaApp a, final int step, final String body) {
        inFlight = true;
        final ApiClient api = a.getApi();
        Thread worker = new Thread(new Runnable() {
            @Override public void run() {
                Fetch fetch = new Fetch(step, body);
                try {
                    Object result = step == CREATE
                        ? api.createSupportThread("Поддержка", body, fetch)
                        : step == SEND ? api.sendSupportMessage(threadId, body, fetch)
                        : step == MESSAGES ? api.supportMessages(threadId, fetch)
                        : api.supportThreads(fetch);
                    // A Kotlin suspend function called from Java either returns
                    // COROUTINE_SUSPENDED and later calls fetch.resumeWith itself, or returns its
                    // value directly. A direct value is passed to fetch here, so both paths reach
                    // the same handler.
                    if (result != CoroutineSingletons.COROUTINE_SUSPENDED) fetch.resumeWith(result);
                } catch (Throwable t) {
                    inFlight = false;
                    failed = step == CREATE || step == SEND;
                    bump();
                }
            }
        }, "support-chat");
        worker.setDaemon(true);
        worker.start();
    }

    static void bump() {
        Object current = TICK.getValue();
        int next = current instanceof Integer ? ((Integer) current).intValue() + 1 : 1;
        TICK.setValue(next);
    }

    /** Picks the most recently updated thread and remembers its id. */
    static void rememberThread(JSONArray array) {
        long best = Long.MIN_VALUE;
        JSONObject chosen = null;
        boolean dated = false;
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item == null) continue;
            long at = instant(item.optString("updated_at",
                item.optString("created_at", "")));
            if (at > 0) {
                dated = true;
                // Using >= lets a later item with the same time win, and an undated item is taken
                // only while nothing is chosen yet. For example, times 5, none, 5 pick the third
                // item.
                if (at >= best) { best = at; chosen = item; }
            } else if (chosen == null) {
                chosen = item;
            }
        }
        // If no item has a parsable time, the last element wins, or nothing is chosen if that
        // element is not an object.
        if (!dated && array.length() > 0) {
            chosen = array.optJSONObject(array.length() - 1);
        }
        if (chosen != null) threadId = chosen.optString("id", threadId);
    }

    static void rememberMessages(JSONArray array) {
        ArrayList<Note> remote = new ArrayList<>();
        boolean known = outgoing.isEmpty();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item == null) continue;
            String body = item.optString("body", "");
            if (body.isEmpty()) continue;
            // A missing sender_type counts as the user's own message.
            boolean mine = "user".equals(item.optString("sender_type", "user"));
            long at = instant(item.optString("created_at", ""));
            remote.add(new Note(body, mine, at));
            if (mine && body.equals(outgoing)) known = true;
        }
        // keep the just-sent message visible until the server echoes it back
        if (!known) remote.add(new Note(outgoing, true, System.currentTimeMillis()));
        // The whole list is replaced, which drops the local note added by send unless it was
        // re-appended above.
        NOTES.clear();
        NOTES.addAll(remote);
    }

    static String threadId(JSONObject object) {
        String direct = object.optString("id", "");
        if (direct.length() > 0) return direct;
        JSONObject nested = object.optJSONObject("thread");
        return nested != null ? nested.optString("id", "") : "";
    }

    /**
     * Parses only the first 19 characters as yyyy-MM-ddTHH:mm:ss in UTC, so fractions and any zone
     * suffix are ignored. Shorter or unparsable text gives 0, which rememberThread treats as
     * undated.
     */
    static long instant(String iso) {
        if (iso == null || iso.length() < 19) return 0;
        try {
            java.text.SimpleDateFormat format = new java.text.SimpleDateFormat(
                "yyyy-MM-dd'T'HH:mm:ss", java.util.Locale.US);
            format.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
            java.util.Date date = format.parse(iso.substring(0, 19));
            return date != null ? date.getTime() : 0;
        } catch (Exception e) {
            return 0;
        }
    }

    static final class Fetch implements Continuation {
        private final int step;
        private final String body;
        Fetch(int step, String body) { this.step = step; this.body = body; }
        @Override public CoroutineContext getContext() { return EmptyCoroutineContext.INSTANCE; }
        /**
         * May run on the worker thread; every state change is posted to the main looper.
         */
        @Override public void resumeWith(final Object result) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override public void run() {
                    if (result instanceof Result.Failure) {
                        inFlight = false;
                        // Unlike the catch in launch, a failed MESSAGES load also sets failed
                        // here.
                        failed = step == CREATE || step == SEND || step == MESSAGES;
                        bump();
                        return;
                    }
                    // If no thread is found, the request ends and the throttle starts; otherwise
                    // inFlight stays set and the messages are loaded next.
                    if (step == THREADS && result instanceof JSONArray) {
                        rememberThread((JSONArray) result);
                        if (threadId.isEmpty()) {
                            inFlight = false;
                            fetchedAt = System.currentTimeMillis();
                            bump();
                        } else {
                            launch(app, MESSAGES, null);
                        }
                        return;
                    }
                    if (step == CREATE && result instanceof JSONObject) {
                        String id = threadId((JSONObject) result);
                        if (id.length() > 0) threadId = id;
                        failed = false;
                        launch(app, MESSAGES, null);
                        return;
                    }
                    if (step == SEND) {
                        failed = false;
                        launch(app, MESSAGES, null);
                        return;
                    }
                    if (step == MESSAGES && result instanceof JSONArray) {
                        rememberMessages((JSONArray) result);
                        inFlight = false;
                        fetchedAt = System.currentTimeMillis();
                        failed = false;
                        // Clearing outgoing stops later loads from re-adding the local copy of the
                        // sent message.
                        outgoing = "";
                        bump();
                        return;
                    }
                    // Any other result type ends the request, and only CREATE or SEND count as
                    // failed here.
                    inFlight = false;
                    failed = step == CREATE || step == SEND;
                    bump();
                }
            });
        }
    }
}
