package ru.welbezo.app.ui;

import O.m_2;

/** Java-side string resource lookup for the account screen, resolved through the current composition. */
public final class AccountCopy {
    private AccountCopy() {
    }

    /**
     * id is a string resource id, such as the constants in AccountScreen.
     */
    public static String get(m_2 composer, int id) {
        return a.a_2.C(composer, id);
    }
}
