/*
 * Holds one shared BillingTraffic reference in a volatile static field behind the singleton
 * INSTANCE. The last setLatest wins, and getLatest returns null until something is set.
 */
package ru.welbezo.app.ui;

/**
 * Последний полученный трафик тарифа, общий для экранов.
 */
public final class BillingTrafficCache {
    public static final int $stable = 8;
    public static final BillingTrafficCache INSTANCE = new BillingTrafficCache();

    private static volatile BillingTraffic latest;

    private BillingTrafficCache() {
    }

    public final BillingTraffic getLatest() {
        return latest;
    }

    public final void setLatest(BillingTraffic value) {
        latest = value;
    }
}
