package ru.welbezo.app.ui;

import android.content.Context;

/** No-argument action over a context and a string, picked by {@code kind}. */
public final class StringActionThunk implements b2.a_2 {
    public final int kind;
    public final Context context;
    public final String text;

    public StringActionThunk(Context context, String str, int i) {
        this.kind = i;
        this.context = context;
        this.text = str;
    }

    @Override
    public final Object invoke() {
        int i = this.kind;
        Context context = this.context;
        String str = this.text;
        // The context and text are passed through unchanged to whichever target is chosen.
        switch (i) {
            case 0:
                return SettingsScreenKt$SettingsScreen$6$6.invoke$lambda$0(context, str);
            case 1:
                return TermsScreenKt.invoke$lambda$24$lambda$15(context, str);
            default:
                return TermsScreenKt.invoke$lambda$19$lambda$8(context, str);
        }
    }
}
