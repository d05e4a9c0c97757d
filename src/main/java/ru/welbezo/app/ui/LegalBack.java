package ru.welbezo.app.ui;

import O1.n_2;

import b2.a_2;

/**
 * Back action for the legal page. It closes whatever LegalHost is currently showing.
 */
public final class LegalBack implements a_2 {
    @Override
    public Object invoke() {
        LegalHost.close();
        return n_2.a;
    }
}
