/*
 * Click action that opens the legal page under its stored title by passing it to LegalHost.open.
 */
package ru.welbezo.app.ui;

import kotlin.Unit;

import kotlin.jvm.functions.Function0;

public final class LegalOpen implements Function0<Unit> {
    private final String title;

    public LegalOpen(String title) {
        this.title = title;
    }

    @Override
    public Unit invoke() {
        LegalHost.open(this.title);
        return Unit.INSTANCE;
    }
}
