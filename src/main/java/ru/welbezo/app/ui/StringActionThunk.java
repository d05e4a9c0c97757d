/*
 * Defers an action that needs a Context and a string until it is invoked. Kind 0 opens the string
 * as a URI through a view intent. Kind 1 passes it to the terms opener, and any other kind passes
 * it to the privacy opener. Each call returns Unit.
 */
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
        switch (this.kind) {
            case 0:
                // startActivity throws ActivityNotFoundException if no app can handle the URI.
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(text))); return Unit.INSTANCE;
            case 1:
                TermsScreenKt.openTermsUrl(context, text); return Unit.INSTANCE;
            default:
                TermsScreenKt.openPrivacyUrl(context, text); return Unit.INSTANCE;
        }
    }
}
