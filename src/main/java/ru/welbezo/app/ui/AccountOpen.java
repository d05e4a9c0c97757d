package ru.welbezo.app.ui;

import O1.n_2;

/** Opens the full-page account overlay. */
public final class AccountOpen implements b2.a_2 {
    @Override
    public Object invoke() {
        // Does nothing until AccountHost.bind has supplied the state holder.
        AccountHost.open();
        return n_2.a;
    }
}
