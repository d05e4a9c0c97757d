package ru.welbezo.app.ui;

import O1.n_2;

/**
 * Every run sets mode to the same fixed next value.
 */
public final class ExcludeOpen implements b2.a_2 {
    private final O.e0_2 mode;
    private final int next;

    public ExcludeOpen(O.e0_2 mode, int next) {
        this.mode = mode;
        this.next = next;
    }

    @Override
    public Object invoke() {
        mode.setValue(next);
        return n_2.a;
    }
}
