/*
 * Opens the theme screen through ThemeHost when used as a callback.
 */
package ru.welbezo.app.ui;

import kotlin.jvm.functions.Function0;
import kotlin.Unit;

public final class ThemeOpen implements Function0<Unit> {
    @Override
    public Unit invoke() {
        ThemeHost.open();
        return Unit.INSTANCE;
    }
}
