/*
 * Static holder that lets actions open or close the legal page: bind stores the Compose flag that
 * shows it, open records the title and raises the flag, close calls SectionMotion.seen for
 * Settings and lowers it.
 */
package ru.welbezo.app.ui;

import androidx.compose.runtime.MutableState;

public final class LegalHost {
    private static MutableState gate;
    private static String title = "";

    private LegalHost() {
    }

    public static void bind(MutableState gateState) {
        gate = gateState;
    }

    public static void open(String value) {
        // The title is kept even before bind, so a later bind shows it.
        title = value == null ? "" : value;
        MutableState state = gate;
        if (state != null) {
            state.setValue(Boolean.TRUE);
        }
    }

    public static void close() {
        SectionMotion.seen("Settings");
        MutableState state = gate;
        if (state != null) {
            state.setValue(Boolean.FALSE);
        }
    }

    public static boolean showing() {
        MutableState state = gate;
        if (state == null) {
            return false;
        }
        return Boolean.TRUE.equals(state.getValue());
    }

    public static String title() {
        return title == null ? "" : title;
    }
}
