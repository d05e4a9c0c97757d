package ru.welbezo.app.ui;

import O.m_2;

import a0.o_2;

import b2.e_2;

/**
 * Kind 0 calls the keyed gauge and any other kind calls the plain gauge. All fields pass through
 * unchanged, and flags must be an Integer.
 */
public final class TrafficGaugeComposable implements e_2 {
    public final AccountTraffic traffic;
    public final o_2 modifier;
    public final int index;
    public final int extra;
    public final int kind;

    public TrafficGaugeComposable(AccountTraffic traffic, o_2 modifier, int index, int extra, int kind) {
        this.kind = kind;
        this.traffic = traffic;
        this.modifier = modifier;
        this.index = index;
        this.extra = extra;
    }

    @Override
    public final Object invoke(Object composer, Object flags) {
        switch (kind) {
            case 0: return TrafficGaugeKt.showHomeTrafficGaugeKeyed(traffic, modifier, index, extra, (m_2) composer, ((Integer) flags).intValue());
            default: return TrafficGaugeKt.showHomeTrafficGauge(traffic, modifier, index, extra, (m_2) composer, ((Integer) flags).intValue());
        }
    }
}
