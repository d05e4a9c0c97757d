package ru.welbezo.app.ui;

import kotlin.jvm.functions.Function0;
import kotlin.Unit;

/** The account screen's back arrow closes the full-page overlay. */
public final class AccountBack implements Function0 {
    /**
     * Closing also marks the Settings section as seen, through AccountHost.close.
     */
    @Override
    public Object invoke() {
        AccountHost.close();
        return Unit.INSTANCE;
    }
}
