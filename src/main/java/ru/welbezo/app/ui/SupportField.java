/*
 * Wraps AcornField so the chat passes only text, change callback, hint and modifier, while the
 * other arguments stay fixed here.
 */
package ru.welbezo.app.ui;

import kotlin.jvm.functions.Function1;
import androidx.compose.runtime.Composer;

import androidx.compose.ui.Modifier;

/** Поле ввода сообщения на основе AcornField. */
public final class SupportField {
    private SupportField() { }

    public static void field(String value, Function1 onChange, String hint, Modifier modifier, Composer c) {
        AcornComponentsKt.AcornField(value, onChange, hint, modifier, 1, 0, null, c, 24624, 96);
    }
}
