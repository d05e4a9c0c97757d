package ru.welbezo.app.ui;

import androidx.compose.runtime.Composer;
import androidx.compose.ui.res.StringResources_androidKt;

/** Java-side string resource lookup for the account screen, resolved through the current composition. */
public final class AccountCopy {
    private AccountCopy() {
    }

    /**
     * id is a string resource id, such as the constants in AccountScreen.
     */
    public static String get(Composer composer, int id) {
        return StringResources_androidKt.stringResource(id, composer, 0);
    }
}
