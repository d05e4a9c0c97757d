/*
 * Back action for the legal page: calls LegalHost.close and returns Unit.
 */
package ru.welbezo.app.ui;

import kotlin.Unit;

import kotlin.jvm.functions.Function0;

public final class LegalBack implements Function0 {
    @Override
    public Object invoke() {
        LegalHost.close();
        return Unit.INSTANCE;
    }
}
