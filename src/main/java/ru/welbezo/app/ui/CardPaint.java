/*
 * Pairs a Compose Modifier with a packed long color in one Modifier object. Element queries and
 * folds see only the wrapped chain, so the color is visible only to code that reads the field.
 */
package ru.welbezo.app.ui;

import kotlin.jvm.functions.Function1;
import androidx.compose.ui.Modifier;

import kotlin.jvm.functions.Function2;

/**
 * All four overrides delegate unchanged to the wrapped modifier, and color plays no part in either.
 */
public final class CardPaint implements Modifier {
    public final long color;
    public final Modifier modifier;

    /**
     * No null check here: a null modifier makes the first query or fold throw
     * NullPointerException.
     */
    public CardPaint(Modifier modifier, long color) {
        this.modifier = modifier;
        this.color = color;
    }

    @Override
    public boolean all(Function1 predicate) {
        return modifier.all(predicate);
    }

    @Override
    public boolean any(Function1 predicate) {
        return modifier.any(predicate);
    }

    @Override
    public Object foldIn(Object initial, Function2 operation) {
        return modifier.foldIn(initial, operation);
    }

    @Override
    public Object foldOut(Object initial, Function2 operation) {
        return modifier.foldOut(initial, operation);
    }
}
