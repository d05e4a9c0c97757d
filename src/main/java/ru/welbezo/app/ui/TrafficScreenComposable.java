package ru.welbezo.app.ui;

import O.m_2;

import b2.e_2;

public final class TrafficScreenComposable implements e_2 {
    public final int firstValue;
    public final long longValue;

    public final int secondValue;

    public TrafficScreenComposable(int firstValue, int secondValue, long longValue) {
        this.firstValue = firstValue;
        this.longValue = longValue;
        this.secondValue = secondValue;
    }

    @Override
    public final Object invoke(Object composer, Object flags) {
        // The callee takes longValue before secondValue, which is not the constructor's order.
        return TrafficScreenKt.callTrafficItem(firstValue, longValue, secondValue, (m_2) composer, ((Integer) flags).intValue());
    }
}
