package ru.welbezo.app.ui;

import O.m_2;

import b2.e_2;

/** Restart lambda for several screen composables, picked by {@code kind}. */
public final class ScreenContentLambda2 implements e_2 {
    public final int kind;
    public final Object first;
    public final O1.c_2 second;
    public final int changed;

    /**
     * The third parameter is the changed flag and the fourth is the kind, so swapping them
     * compiles but changes behaviour.
     */
    public ScreenContentLambda2(Object obj, O1.c_2 c_2Var, int i, int i2) {
        this.kind = i2;
        this.first = obj;
        this.second = c_2Var;
        this.changed = i;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        int i = this.kind;
        O1.c_2 c_2Var = this.second;
        Object obj3 = this.first;
        // Kinds 0 to 2 need both stored values to be b2.a_2. The default branch needs a String and
        // an e_2, and a mismatch throws ClassCastException.
        switch (i) {
            case 0:
                return ExcludeAppsScreenKt.ExcludeAppsScreen$lambda$27((b2.a_2) obj3, (b2.a_2) c_2Var, this.changed, (m_2) obj, ((Integer) obj2).intValue());
            case 1:
                return ProfileScreenKt.ProfileScreen$lambda$8((b2.a_2) obj3, (b2.a_2) c_2Var, this.changed, (m_2) obj, ((Integer) obj2).intValue());
            case 2:
                return SecurityScreenKt.SecurityScreen$lambda$6((b2.a_2) obj3, (b2.a_2) c_2Var, this.changed, (m_2) obj, ((Integer) obj2).intValue());
            default:
                return LocaleProviderKt.LocaleProvider$lambda$3((String) obj3, (e_2) c_2Var, this.changed, (m_2) obj, ((Integer) obj2).intValue());
        }
    }
}
