package ru.welbezo.app.ui;

import android.content.Intent;
import android.net.Uri;
import kotlin.Unit;

import kotlin.jvm.functions.Function0;

import android.content.Context;

/** No-argument action over a context and a string, picked by {@code kind}. */
public final class StringActionThunk implements Function0 {
    public final int kind;
    public final Context context;
    public final String text;

    public StringActionThunk(Context context, String text, int kind) {
        this.kind = kind;
        this.context = context;
        this.text = text;
    }

    @Override
    public final Object invoke() {
        int i = this.kind;
        Context context = this.context;
        String str = this.text;
        // The context and text are passed through unchanged to whichever target is chosen.
        switch (i) {
            case 0:
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(str))); return Unit.INSTANCE;
            case 1:
                TermsScreenKt.openTermsUrl(context, str); return Unit.INSTANCE;
            default:
                TermsScreenKt.openPrivacyUrl(context, str); return Unit.INSTANCE;
        }
    }
}
