package ru.welbezo.app.ui;

import O1.n_2;

/**
 * Back handler: closes the theme screen through ThemeHost.close.
 */
public final class ThemeBack implements b2.a_2 {
    @Override
    public Object invoke() {
        ThemeHost.close();
        return n_2.a;
    }
}
