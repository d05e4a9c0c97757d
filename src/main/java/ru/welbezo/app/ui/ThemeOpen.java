package ru.welbezo.app.ui;

import O1.n_2;

/**
 * Open handler: does nothing until ThemeHost.bind has supplied a state.
 */
public final class ThemeOpen implements b2.a_2 {
    @Override
    public Object invoke() {
        ThemeHost.open();
        return n_2.a;
    }
}
