/*
 * Turns an options bit set into KeyboardOptions. With bit 256 set, the field gets character
 * capitalisation and only the low eight bits as options, e.g. CODE_KEYBOARD 258 passes 2, equal to
 * KEYBOARD_ASCII; otherwise options pass through whole.
 */
package ru.welbezo.app.ui;

import androidx.compose.foundation.text.KeyboardOptions;

public final class FieldOptions {
    static final int CAPITALIZE_CHARACTERS = 1;
    public static final int CODE_FLAG = 256;
    public static final int CODE_KEYBOARD = 258;
    static final int DEFAULTS = 115;
    static final int KEYBOARD_ASCII = 2;

    private FieldOptions() {}

    public static boolean isCode(int options) {
        return (options & CODE_FLAG) != 0;
    }

    public static KeyboardOptions keyboard(int options, int imeAction) {
        return isCode(options) ? Bridge.keyboardOptions(CAPITALIZE_CHARACTERS, false, options & 255, imeAction) : Bridge.keyboardOptions(-1, null, options, imeAction);
    }
}
