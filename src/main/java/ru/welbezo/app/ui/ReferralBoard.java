/*
 * Holds the referral statistics and invited-guest list as static state for a Compose screen, and
 * redraws it through a shared counter. refresh throttles calls and starts a background thread that
 * calls the API with a Fetch continuation. Fetch hands the result to the main thread, drops it if
 * the session generation changed, and passes it to record, which parses the JSON into the fields
 * and guest list. Every mutation calls bump to increment TICK, and composables that called watch
 * recompose when it changes.
 */
package ru.welbezo.app.ui;

import androidx.compose.runtime.SnapshotStateKt;
import androidx.compose.runtime.MutableState;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.coroutines.intrinsics.CoroutineSingletons;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.welbezo.app.ApiClient;
import ru.welbezo.app.DubnaApp;

public final class ReferralBoard {

    /**
     * Its value means nothing by itself: reading it during composition subscribes the reader, and
     * bump increments it to force a redraw.
     */
    static final MutableState TICK = SnapshotStateKt.mutableStateOf(0, SnapshotStateKt.structuralEqualityPolicy());

    private static final long REFRESH_MS = 20_000L;

    /**
     * True from the start of a fetch until complete runs or the call throws, so overlapping
     * fetches are refused.
     */
    private static volatile boolean inFlight;
    /**
     * Set when a fetch starts and again when record applies data, so the 20-second window runs
     * from the later of the two.
     */
    private static volatile long fetchedAt;

    private static volatile String code = "";
    private static volatile int invited;
    private static volatile int activated;
    private static volatile int pending;
    private static volatile int bonusMb;
    private static volatile int tier;
    private static volatile boolean copied;
    private static volatile boolean open;

    private static final ArrayList<Guest> GUESTS = new ArrayList<>();

    private ReferralBoard() {
    }

    /**
     * Every field returns to its empty default. fetchedAt of 0 lets the next refresh fetch at
     * once, and the bump redraws the empty state.
     */
    public static void reset() {
        inFlight = false;
        fetchedAt = 0L;
        code = "";
        invited = 0;
        activated = 0;
        pending = 0;
        bonusMb = 0;
        tier = 0;
        copied = false;
        open = false;
        GUESTS.clear();
        bump();
    }

    /**
     * Reads TICK only for its side effect of subscribing the calling composable to future bumps.
     */
    public static void watch() {
        TICK.getValue();
    }

    /**
     * Synchronized so two callers cannot both pass the inFlight check. Example: a call 5,000 ms
     * after the last fetch sees 5000 < 20000 and returns without fetching.
     */
    public static synchronized void refresh(final DubnaApp app) {
        if (app == null || inFlight) {
            return;
        }

        if (System.currentTimeMillis() - fetchedAt < REFRESH_MS) {
            return;
        }

        inFlight = true;
        fetchedAt = System.currentTimeMillis();

        // Captured now so Fetch can discard a response that arrives after the session has changed.
        final long generation = SessionUi.generation();
        final ApiClient api = app.getApi();

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Fetch fetch = new Fetch(generation);
                try {
                    Object result = api.referral(fetch);
                    // The API method is a suspend function called from Java: if it returns a value
                    // instead of the suspension marker, nothing will resume fetch, so the result
                    // is passed on here; otherwise the API resumes fetch later.
                    if (result != CoroutineSingletons.COROUTINE_SUSPENDED) {
                        fetch.resumeWith(result);
                    }
                } catch (Throwable e) {
                    // Clearing the flag lets a later refresh retry once the throttle window has
                    // passed.
                    inFlight = false;
                }
            }
        }, "referral-board");

        // A daemon thread does not keep the process alive while the request is pending.
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Returns an empty string while no code is loaded, so callers can hide the link.
     */
    public static String link() {
        String value = code == null ? "" : code.trim();

        if (value.length() == 0) {
            return "";
        }

        return "https://invite.example/r/" + value;
    }

    public static int invited() {
        return invited;
    }

    public static int pending() {
        return pending;
    }

    public static int activated() {
        return activated;
    }

    public static int bonusMb() {
        return bonusMb;
    }

    public static int tier() {
        return tier;
    }

    /**
     * Becomes true once record stores a non-empty code, and false again after reset.
     */
    public static boolean loaded() {
        return code != null && code.length() > 0;
    }

    public static boolean open() {
        return open;
    }

    public static void toggle() {
        open = !open;
        bump();
    }

    public static boolean copied() {
        return copied;
    }

    /**
     * The delayed task clears the flag two seconds later on the main thread. It skips the
     * redundant bump if record or reset has already cleared the flag.
     */
    public static void markCopied() {
        copied = true;
        bump();

        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!copied) {
                    return;
                }

                copied = false;
                bump();
            }
        }, 2000L);
    }

    public static int guestCount() {
        return GUESTS.size();
    }

    /**
     * index must be in 0..guestCount()-1, or ArrayList.get throws.
     */
    public static Guest guest(int index) {
        return GUESTS.get(index);
    }

    /**
     * A non-Integer value is counted as 0, so the next value is 1.
     */
    private static void bump() {
        Object value = TICK.getValue();
        int current = value instanceof Integer ? (Integer) value : 0;

        TICK.setValue(current + 1);
    }

    /**
     * Missing fields fall back to 0, except tier, which falls back to 1. The copied flag is reset
     * because a fresh record replaces the code.
     */
    private static void record(JSONObject body) {
        code = body.optString("referral_code", "");
        invited = body.optInt("total_invited", 0);
        activated = body.optInt("activated_count", 0);
        pending = body.optInt("pending_count", 0);
        bonusMb = body.optInt("total_bonus_gb_mb", 0);
        tier = body.optInt("current_tier", 1);
        copied = false;

        // The list is built separately and then swapped into GUESTS.
        ArrayList<Guest> guests = new ArrayList<>();
        JSONArray list = body.optJSONArray("invites");

        if (list != null) {
            int count = list.length();
            // At most the first 12 invites are shown.
            if (count > 12) {
                count = 12;
            }

            for (int i = 0; i < count; i++) {
                JSONObject item = list.optJSONObject(i);

                if (item == null) {
                    continue;
                }

                // The label falls back from label to name to a masked email, and can still end up
                // empty.
                String label = item.optString("label", "");

                if (label.length() == 0) {
                    label = item.optString("name", "");
                }

                if (label.length() == 0) {
                    label = mask(item.optString("email", ""));
                }

                String status = item.optString("status", "");

                // Only these three statuses count as connected; any other status shows the guest
                // as pending.
                boolean activeGuest =
                        "activated".equals(status)
                                || "active".equals(status)
                                || "connected".equals(status);

                guests.add(new Guest(label, activeGuest));
            }
        } else {
            // No invite list: show placeholder slots from the counters.
            int slots = 0;

            // At most 8 placeholders in total, with activated ones first. Example: activated 6 and
            // pending 5 give 6 connected and 2 pending slots.
            for (int i = 0; i < activated && slots < 8; i++, slots++) {
                guests.add(new Guest("", true));
            }

            for (int i = 0; i < pending && slots < 8; i++, slots++) {
                guests.add(new Guest("", false));
            }
        }

        GUESTS.clear();
        GUESTS.addAll(guests);
        fetchedAt = System.currentTimeMillis();
        bump();
    }

    private static String mask(String email) {
        if (email == null) {
            return "";
        }

        String value = email.trim();
        int at = value.indexOf('@');

        if (at <= 0) {
            return value.length() > 18
                    ? value.substring(0, 1) + "\u2026"
                    : value;
        }

        return value.substring(0, 1) + "\u2026" + value.substring(at);
    }

    /**
     * An immutable row for the guest list; a null label is stored as "".
     */
    public static final class Guest {

        public final String label;
        public final boolean connected;

        Guest(String label, boolean connected) {
            this.label = label == null ? "" : label;
            this.connected = connected;
        }
    }

    // Receives the API result and applies it on the main thread, dropping results from an older session.
    static final class Fetch implements Continuation {

        private final long generation;

        Fetch(long generation) {
            this.generation = generation;
        }

        @Override
        public CoroutineContext getContext() {
            return EmptyCoroutineContext.INSTANCE;
        }

        /**
         * May be called on any thread. Posting to the main looper makes the record and inFlight
         * updates run on the UI thread.
         */
        @Override
        public void resumeWith(final Object result) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (generation != SessionUi.generation()) {
                        return;
                    }

                    complete(result);
                }
            });
        }

        /**
         * Accepts a JSONObject or a JSON string and ignores any other result. A malformed string
         * is swallowed, and inFlight is cleared in every case.
         */
        private void complete(Object result) {
            if (result instanceof JSONObject) {
                ReferralBoard.record((JSONObject) result);
            } else if (result instanceof String) {
                try {
                    ReferralBoard.record(new JSONObject((String) result));
                } catch (Throwable e) {
                }
            }

            ReferralBoard.inFlight = false;
        }
    }
}
