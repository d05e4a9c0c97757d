package ru.welbezo.app.ui;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.atomic.AtomicLong;

/** App-wide session generation for UI state. */
public final class SessionUi {

    private static final AtomicLong GENERATION = new AtomicLong();

    private SessionUi() {}

    public static long generation() {
        return GENERATION.get();
    }

    /** Starts a new generation and resets the account and referral boards on the main thread. */
    public static void clear() {
        // Raised at once on the calling thread, while the resets run later on the main thread, so
        // the generation changes first.
        GENERATION.incrementAndGet();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override public void run() {
                AccountSummary.reset();
                ReferralBoard.reset();
            }
        });
    }
}
