package ru.welbezo.app.ui;

import O1.n_2;

/** The account screen's back arrow closes the full-page overlay. */
public final class AccountBack implements b2.a_2 {
    /**
     * Closing also marks the Settings section as seen, through AccountHost.close.
     */
    @Override
    public Object invoke() {
        AccountHost.close();
        return n_2.a;
    }
}
