/*
 * Starts the account summary and referral refreshes on every call, which apply their own
 * throttling. It then fetches the billing catalog on a daemon thread, at most once per minute and
 * only when no catalog fetch is running. busy is set before the thread starts and cleared by
 * done() when the continuation resumes or the call throws. The catalog result itself is discarded.
 */
package ru.welbezo.app.ui;

import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

import android.os.SystemClock;

import ru.welbezo.app.DubnaApp;

/**
 * Прогрев данных: сводка аккаунта, реферальная доска и каталог тарифов.
 */
public final class AccountWarmup {
    private AccountWarmup() {}

    private static boolean busy;
    private static long last;

    /** Минимальный интервал между запросами каталога. */
    private static final long MIN_GAP_MS = 60_000L;

    public static synchronized void start(final DubnaApp app) {
        AccountSummary.refresh(app);
        ReferralBoard.refresh(app);
        long now = SystemClock.elapsedRealtime();
        // A last value of 0 means no catalog fetch has run yet. elapsedRealtime is monotonic, so
        // wall-clock changes cannot shorten or stretch the gap.
        if (busy || (last != 0 && now - last < MIN_GAP_MS)) {
            return;
        }
        busy = true;
        last = now;
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                Continuation resume = new Continuation() {
                    @Override
                    public CoroutineContext getContext() {
                        return EmptyCoroutineContext.INSTANCE;
                    }

                    @Override
                    public void resumeWith(Object outcome) {
                        // Only clears busy; the outcome is never read.
                        done();
                    }
                };
                try {
                    Object out = app.getApi().billingCatalog(resume);
                    if (out != CoroutineSingletons.COROUTINE_SUSPENDED) {
                        resume.resumeWith(out);
                    }
                } catch (Exception ignore) {
                    done();
                }
            }
        }, "catalog-warmup");
        worker.setDaemon(true);
        worker.start();
    }

    private static synchronized void done() {
        busy = false;
    }
}
