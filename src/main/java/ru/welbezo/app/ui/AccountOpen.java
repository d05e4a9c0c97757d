/*
 * Callback that sets the shared overlay state to showing through AccountHost, then returns Unit.
 */
package ru.welbezo.app.ui;

import kotlin.jvm.functions.Function0;
import kotlin.Unit;

/** Opens the full-page account overlay. */
public final class AccountOpen implements Function0<Unit> {
    @Override
    public Unit invoke() {
        AccountHost.open();
        return Unit.INSTANCE;
    }
}
