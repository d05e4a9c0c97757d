/*
 * Click action that copies an error text to the system clipboard as plain text labelled
 * "dubna-error". It does nothing when context or text is null or the service is not a
 * ClipboardManager.
 */
package ru.welbezo.app.ui;

import kotlin.jvm.functions.Function0;
import kotlin.Unit;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public final class ErrorCopyClick implements Function0<Unit> {
    private final Context context;
    private final String text;

    public ErrorCopyClick(Context context, String text) {
        this.context = context;
        this.text = text;
    }

    @Override
    public final Unit invoke() {
        if (context != null && text != null) {
            Object service = context.getSystemService(Context.CLIPBOARD_SERVICE);
            // instanceof also rejects a null service, so no separate null check is needed.
            if (service instanceof ClipboardManager) {
                ((ClipboardManager) service).setPrimaryClip(ClipData.newPlainText("dubna-error", text));
            }
        }
        return Unit.INSTANCE;
    }
}
