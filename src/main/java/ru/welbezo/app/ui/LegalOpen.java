package ru.welbezo.app.ui;

import O1.n_2;

import b2.a_2;

public final class LegalOpen implements a_2 {
    private final String title;

    /**
     * The title may be null. LegalHost.open stores a null title as an empty string.
     */
    public LegalOpen(String str) {
        this.title = str;
    }

    @Override
    public Object invoke() {
        LegalHost.open(this.title);
        return n_2.a;
    }
}
