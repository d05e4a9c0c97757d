package ru.welbezo.app.ui;

import a0.o_2;

import b2.e_2;

/**
 * Both overrides delegate unchanged to the wrapped modifier, and color plays no part in either.
 */
public final class CardPaint implements o_2 {
    public final long color;
    public final o_2 modifier;

    public CardPaint(o_2 modifier, long color) {
        this.modifier = modifier;
        this.color = color;
    }

    @Override
    public boolean a(b2.c_2 predicate) {
        return modifier.a(predicate);
    }

    @Override
    public Object b(Object initial, e_2 operation) {
        return modifier.b(initial, operation);
    }
}
