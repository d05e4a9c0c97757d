/*
 * Closes the theme screen through ThemeHost when used as a callback.
 */
package ru.welbezo.app.ui;

import kotlin.jvm.functions.Function0;
import kotlin.Unit;

public final class ThemeBack implements Function0<Unit> {
    @Override
    public Unit invoke() {
        ThemeHost.close();
        return Unit.INSTANCE;
    }
}
